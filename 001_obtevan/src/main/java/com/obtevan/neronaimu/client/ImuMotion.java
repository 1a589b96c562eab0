/*
 * Loads keyframed bone animation from a JSON object that maps clip names to a length, an optional
 * loop flag and per-bone frame arrays, and rejects any file that lacks a walk or an idle clip.
 * sample linearly blends one bone's nine channels, rotation, position and scale, at a time in
 * seconds into an array the caller supplies.
 */
package com.obtevan.neronaimu.client;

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

public final class ImuMotion {
    private record Track(float[] times, float[][] values) {
    }

    private record Clip(float length, boolean loop, Map<String, Track> tracks) {
    }

    private final Map<String, Clip> clips = new HashMap<>();

    public static ImuMotion read(InputStream in0) throws IOException {
        ImuMotion r = new ImuMotion();
        try (Reader reader = new InputStreamReader(in0, StandardCharsets.UTF_8)) {
            // A wrong JSON shape or a missing length or bones key fails with a runtime exception
            // rather than IOException; only the explicit checks raise IOException.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonObject c = entry.getValue().getAsJsonObject();
                float length = c.get("length").getAsFloat();
                if (length <= 0 || !Float.isFinite(length))
                    throw new IOException("Invalid animation duration");
                Map<String, Track> tracks = new HashMap<>();
                for (Map.Entry<String, JsonElement> b : c.getAsJsonObject("bones").entrySet()) {
                    JsonArray frames = b.getValue().getAsJsonArray();
                    // Requiring at least two frames means sample always has a pair i and i + 1 to
                    // blend, and the strictly increasing times checked below keep the gap between
                    // them above zero.
                    if (frames.size() < 2 || frames.size() > 10_000)
                        throw new IOException("Invalid frame count");
                    float[] times = new float[frames.size()];
                    float[][] values = new float[frames.size()][9];
                    for (int i = 0; i < frames.size(); i++) {
                        JsonObject f = frames.get(i).getAsJsonObject();
                        times[i] = f.get("time").getAsFloat();
                        if (!Float.isFinite(times[i]) || (i > 0 && times[i] <= times[i - 1]))
                            throw new IOException("Invalid frame times");
                        for (int j = 0; j < 9; j++) {
                            String channel = j < 3 ? "rotation" : j < 6 ? "position" : "scale";
                            // Channel j reads element j % 3 of its array, so j = 7 takes scale[1];
                            // a missing channel defaults to 0 for rotation and position and to 1
                            // for scale.
                            values[i][j] = f.has(channel) ? f.getAsJsonArray(channel).get(j % 3).getAsFloat() : j >= 6 ? 1F : 0F;
                            if (!Float.isFinite(values[i][j]))
                                throw new IOException("Non-finite animation");
                        }
                    }
                    tracks.put(b.getKey(), new Track(times, values));
                }
                r.clips.put(entry.getKey(),
                        new Clip(length, !c.has("loop") || c.get("loop").getAsBoolean(), Map.copyOf(tracks)));
            }
        }
        if (!r.clips.containsKey("walk") || !r.clips.containsKey("idle"))
            throw new IOException("Missing clips");
        return r;
    }

    public void sample(String clipName, String boneName, float seconds, float[] out) {
        // Defaults are written first, so an unknown clip or bone leaves zeros with ones from index
        // 6 on; out may hold at most nine entries, the width of a frame row.
        Arrays.fill(out, 0F);
        for (int j = 6; j < out.length; j++)
            out[j] = 1F;
        Clip clip = clips.get(clipName);
        if (clip == null)
            return;
        Track tr = clip.tracks.get(boneName);
        if (tr == null)
            return;
        // With length 2 and seconds -0.5, the loop branch gives -0.5 % 2 = -0.5, plus 2 is 1.5,
        // and mod 2 stays 1.5; clips that do not loop are clamped to 0..length.
        float t = clip.loop ? (seconds % clip.length + clip.length) % clip.length
                : Math.max(0F, Math.min(clip.length, seconds));
        int i = 0;
        // i advances while the next frame time is at or before t, but never past the
        // second-to-last frame, so i + 1 stays valid: with times 0, 1, 2 and t = 1.5 it stops at i
        // = 1.
        while (i < tr.times.length - 2 && tr.times[i + 1] <= t)
            i++;
        // Clamping holds the first frame before times[0] and the last frame after the final time;
        // in the example a = (1.5 - 1) / (2 - 1) = 0.5.
        float a = Math.max(0F, Math.min(1F, (t - tr.times[i]) / (tr.times[i + 1] - tr.times[i])));
        for (int j = 0; j < out.length; j++)
            out[j] = tr.values[i][j] + a * (tr.values[i + 1][j] - tr.values[i][j]);
    }

    public boolean hasTrack(String clip, String bone) {
        return clips.containsKey(clip) && clips.get(clip).tracks.containsKey(bone);
    }
}
