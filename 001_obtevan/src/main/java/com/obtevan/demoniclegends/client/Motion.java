/*
 * Parses keyframed animation clips from a JSON stream and samples them by clip, bone and time.
 * read requires each clip to have a positive finite length and each bone to have 2 to 10000
 * keyframes with strictly increasing times. It stores nine floats per keyframe: rotation,
 * position, then scale, which defaults to 1 when absent. Clips loop unless loop is false, and
 * loading fails unless both walk and idle exist. sample then linearly interpolates between the two
 * keyframes around a wrapped or clamped time.
 */
package com.obtevan.demoniclegends.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyframed rotation/position/scale clips, sampled per bone.
 */
public final class Motion {
    /**
     * times[i] pairs with values[i], and each values row holds rotation xyz, position xyz and
     * scale xyz in that order.
     */
    private record Track(float[] times, float[][] values) {
    }

    private record Clip(float length, boolean loop, Map<String, Track> tracks) {
    }

    private final Map<String, Clip> clips = new HashMap<>();

    public static Motion read(InputStream input) throws IOException {
        Motion result = new Motion();
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> clipEntry : root.entrySet()) {
                JsonObject clip = clipEntry.getValue().getAsJsonObject();
                float length = clip.get("length").getAsFloat();
                if (!(length > 0.0F) || !Float.isFinite(length))
                    throw new IOException("Invalid animation duration");
                Map<String, Track> tracks = new HashMap<>();
                for (Map.Entry<String, JsonElement> boneEntry : clip.getAsJsonObject("bones").entrySet()) {
                    JsonArray frames = boneEntry.getValue().getAsJsonArray();
                    if (frames.size() < 2 || frames.size() > 10_000)
                        throw new IOException("Invalid frame count");
                    float[] times = new float[frames.size()];
                    float[][] values = new float[frames.size()][9];
                    for (int i = 0; i < frames.size(); i++) {
                        JsonObject frame = frames.get(i).getAsJsonObject();
                        times[i] = frame.get("time").getAsFloat();
                        if (!Float.isFinite(times[i]) || i > 0 && times[i] <= times[i - 1])
                            throw new IOException("Invalid frame times");
                        for (int component = 0; component < 9; component++) {
                            // Components 0-2 read rotation, 3-5 read position and 6-8 read scale,
                            // indexing each three-element array with component % 3.
                            values[i][component] = component >= 6 && !frame.has("scale")
                                    ? 1.0F
                                    : frame.getAsJsonArray(component < 3 ? "rotation" : component < 6 ? "position" : "scale")
                                    .get(component % 3).getAsFloat();
                            if (!Float.isFinite(values[i][component]))
                                throw new IOException("Non-finite animation");
                        }
                    }
                    tracks.put(boneEntry.getKey(), new Track(times, values));
                }
                result.clips.put(clipEntry.getKey(),
                        new Clip(length, !clip.has("loop") || clip.get("loop").getAsBoolean(), Map.copyOf(tracks)));
            }
        }
        if (!result.clips.containsKey("walk") || !result.clips.containsKey("idle"))
            throw new IOException("Missing clips");
        return result;
    }

    public void sample(String clipName, String boneName, float seconds, float[] out) {
        // Resets out to identity, zero rotation and position with scale 1, which is what callers
        // get for an unknown clip or bone; out needs at least nine slots.
        Arrays.fill(out, 0.0F);
        Arrays.fill(out, 6, 9, 1.0F);
        Clip clip = clips.get(clipName);
        if (clip == null)
            return;
        Track track = clip.tracks.get(boneName);
        if (track == null)
            return;
        // Looping also wraps negative times: with length 2, -0.5 gives (-0.5 + 2) % 2 = 1.5.
        // Non-looping times clamp to [0, length].
        float t = clip.loop ? (seconds % clip.length + clip.length) % clip.length
                : Math.max(0.0F, Math.min(clip.length, seconds));
        int found = Arrays.binarySearch(track.times, t);
        // A miss returns -(insertion point) - 1, so -found - 2 is the keyframe before t, and
        // clamping keeps i + 1 valid; with times [0, 1, 2] and t = 1.5, found is -3, i is 1 and
        // the fraction is 0.5.
        int i = Math.max(0, Math.min(track.times.length - 2, found >= 0 ? found : -found - 2));
        // Clamping the fraction holds the first or last keyframe when t lies outside the keyed
        // range.
        float fraction = Math.max(0.0F,
                Math.min(1.0F, (t - track.times[i]) / (track.times[i + 1] - track.times[i])));
        for (int component = 0; component < 9; component++)
            out[component] = track.values[i][component]
                    + fraction * (track.values[i + 1][component] - track.values[i][component]);
    }

    /**
     * An unknown clip reports length 1 instead of failing.
     */
    public float length(String clip) {
        return clips.containsKey(clip) ? clips.get(clip).length : 1.0F;
    }

    public boolean hasTrack(String clip, String bone) {
        return clips.containsKey(clip) && clips.get(clip).tracks.containsKey(bone);
    }
}
