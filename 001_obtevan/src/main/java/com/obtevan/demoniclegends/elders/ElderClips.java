/*
 * Maps clip names to tick lengths, read once at class load from a bundled JSON object of
 * name-to-integer pairs.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ElderClips {
    private static final Map<String, Integer> LENGTHS = new HashMap<>();

    static {
        try (InputStreamReader reader = new InputStreamReader(
                ElderClips.class.getResourceAsStream("/assets/demoniclegends/elder_clip_lengths.json"),
                StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry ->
                    LENGTHS.put(entry.getKey(), entry.getValue().getAsInt()));
        } catch (Exception exception) {
            // Failing to open or parse the file makes class initialisation fail rather than
            // leaving the map empty.
            throw new ExceptionInInitializerError(exception);
        }
    }

    public static int ticks(String name) {
        // Names not in the file use the bridge duration times 20, never below 1: a duration of
        // 0.02 gives 0.4, truncated to 0, raised to 1.
        return LENGTHS.getOrDefault(name, Math.max(1, (int) (20f * MinePieceBridge.duration(name))));
    }
}
