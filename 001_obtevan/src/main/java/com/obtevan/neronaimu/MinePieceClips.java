/*
 * Loads player animation clip settings (length in seconds and whether the clip holds) from a JSON
 * resource once, when the class initializes, and answers lookups by clip name. Unknown names get a
 * 0.5 length and no hold.
 */
package com.obtevan.neronaimu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class MinePieceClips {
    private record Clip(float length, boolean hold) {}
    /**
     * Any read or parse failure, including an entry missing "length" or "hold", makes class
     * initialization fail.
     */
    private static final Map<String, Clip> CLIPS = load();
    private static Map<String, Clip> load() {
        HashMap<String, Clip> map = new HashMap<>();
        try (InputStreamReader reader = new InputStreamReader(MinePieceClips.class.getResourceAsStream(
                "/assets/neronaimu/player_clips.json"), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> {
                JsonObject clip = entry.getValue().getAsJsonObject();
                map.put(entry.getKey(), new Clip(clip.get("length").getAsFloat(), clip.get("hold").getAsBoolean()));
            });
        } catch (Exception ex) { throw new IllegalStateException("Cannot load MinePiece player animations", ex); }
        return Map.copyOf(map);
    }
    public static boolean contains(String name) { return CLIPS.containsKey(name); }
    /**
     * A new default Clip is built for each miss, so an unknown name always reports 0.5.
     */
    public static float length(String name) { return CLIPS.getOrDefault(name, new Clip(.5f, false)).length; }
    /**
     * containsKey guards the get, so unknown names return false rather than throwing.
     */
    public static boolean hold(String name) { return CLIPS.containsKey(name) && CLIPS.get(name).hold; }
}
