/*
 * Loads a bone mesh and its animation clips from classpath resources once per id, caches the
 * result, and samples keyframe channels for the renderer. The constructor reads the geometry,
 * allocates per-bone pose, normal and visibility arrays, builds the GPU cache, then parses every
 * clip into per-bone tracks. sample writes nine floats in a fixed layout: rotation at 0 to 2,
 * position at 3 to 5 and scale at 6 to 8. Because instances are cached by id, every entity drawn
 * with the same model shares one set of pose arrays.
 */
package com.obtevan.demoniclegends.kid.client;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Bone mesh plus Bedrock-style animation clips. */
public final class KidMesh {
    /**
     * Entries are never removed, so each id is loaded at most once per run.
     */
    private static final Map<String, KidMesh> CACHE = new HashMap<>();

    public final Geometry geometry;
    /**
     * Scratch output that the renderer overwrites on each draw. It is not a stored pose.
     */
    public final Matrix4f[] pose;
    public final Matrix3f[] normal;
    public final boolean[] visible;
    public final ImuMeshCache gpu;
    private final Map<String, Clip> clips = new HashMap<>();

    public static KidMesh get(String id) {
        // If the constructor throws, nothing is cached and the next call for that id tries again.
        return CACHE.computeIfAbsent(id, KidMesh::new);
    }

    private KidMesh(String id) {
        String base = "/assets/demoniclegends/";
        // A missing resource fails in requireNonNull with a NullPointerException; only IOException
        // is turned into IllegalStateException below.
        try (InputStream modelStream = Objects.requireNonNull(KidMesh.class.getResourceAsStream(base + "models/kid/" + id + ".wgb"));
                InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(KidMesh.class
                        .getResourceAsStream(base + "animations/kid/" + id + ".animation.json")))) {
            geometry = Geometry.read(modelStream);
            pose = new Matrix4f[geometry.bones.size()];
            normal = new Matrix3f[pose.length];
            visible = new boolean[pose.length];
            float[][] bones = new float[pose.length][];
            boolean[] glowing = new boolean[pose.length];
            for (int i = 0; i < pose.length; i++) {
                var bone = geometry.bones.get(i);
                pose[i] = new Matrix4f();
                normal[i] = new Matrix3f();
                bones[i] = bone.vertices();
                // Matched by substring anywhere in the bone name, so a bone such as "left_eye" or
                // "core_2" is flagged as glowing.
                glowing[i] = bone.name().matches(".*(glow|eye|coil|energy|core|arc|magnetic|outline|ring).*");
            }
            gpu = new ImuMeshCache(bones, glowing);

            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject source = json.getAsJsonObject("animations");
            for (var entry : source.entrySet()) {
                JsonObject object = entry.getValue().getAsJsonObject();
                Map<String, Track[]> tracks = new HashMap<>();
                for (var tracked : object.getAsJsonObject("bones").entrySet()) {
                    Track[] channels = new Track[3];
                    int channel = 0;
                    // The slot order is fixed: 0 is rotation, 1 is position and 2 is scale. A
                    // channel absent from the JSON leaves its slot null.
                    for (String key : List.of("rotation", "position", "scale")) {
                        if (tracked.getValue().getAsJsonObject().has(key)) {
                            // Keyframe keys are time strings. They are sorted numerically, so
                            // "10.0" comes after "2.0" rather than before it as it would in text
                            // order.
                            var keyframes = tracked.getValue().getAsJsonObject().getAsJsonObject(key).entrySet().stream()
                                    .sorted(Comparator.comparingDouble(value -> Double.parseDouble(value.getKey()))).toList();
                            float[] times = new float[keyframes.size()];
                            float[][] values = new float[times.length][3];
                            for (int i = 0; i < times.length; i++) {
                                times[i] = Float.parseFloat(keyframes.get(i).getKey());
                                for (int j = 0; j < 3; j++) {
                                    // Position values are divided by 16, so a keyframe value of 8
                                    // becomes 0.5. Rotation and scale are kept as written, and
                                    // each keyframe must be an array of at least three numbers.
                                    values[i][j] = keyframes.get(i).getValue().getAsJsonArray().get(j).getAsFloat()
                                            / (channel == 1 ? 16 : 1);
                                }
                            }
                            channels[channel] = new Track(times, values);
                        }
                        // Advances even when the key is absent, so later channels still land in
                        // their fixed slots.
                        channel++;
                    }
                    tracks.put(tracked.getKey(), channels);
                }
                // Each clip must have animation_length and loop fields; a missing field fails
                // while the mesh is loading.
                clips.put(entry.getKey(), new Clip(object.get("animation_length").getAsFloat(),
                        object.get("loop").getAsBoolean(), tracks));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Kid mesh could not be loaded: " + id, exception);
        }
    }

    public void sample(String clip, String bone, float seconds, float[] channels) {
        // The defaults are zero rotation, zero position and unit scale, so a clip or bone without
        // tracks leaves the bone at rest.
        Arrays.fill(channels, 0);
        channels[6] = channels[7] = channels[8] = 1;
        Clip animation = clips.get(clip);
        if (animation == null) return;
        // Looping clips wrap: with a length of 2, 5.5 seconds becomes 1.5. Non-looping times pass
        // through unchanged and are clamped by the track.
        float time = animation.loop ? seconds % animation.length : seconds;
        Track[] tracks = animation.tracks.get(bone);
        if (tracks == null) return;
        // Track i writes to offset i*3, which is 0, 3 and 6.
        for (int i = 0; i < 3; i++) if (tracks[i] != null) tracks[i].sample(time, channels, i * 3);
    }

    private record Clip(float length, boolean loop, Map<String, Track[]> tracks) {}

    private record Track(float[] times, float[][] values) {
        void sample(float seconds, float[] output, int offset) {
            // Finds the last keyframe whose time is at or before seconds. Before the first key,
            // next stays 0 and delta clamps to 0, so the first value is held.
            int next = 0;
            while (next + 1 < times.length && times[next + 1] <= seconds) next++;
            int after = Math.min(next + 1, times.length - 1);
            // Uses linear interpolation: with times {0, 1} at 0.25 seconds, delta is 0.25. Past
            // the last key, after equals next and the last value is held.
            float delta = after == next ? 0
                    : Math.max(0, Math.min(1f, (seconds - times[next]) / (times[after] - times[next])));
            for (int i = 0; i < 3; i++) {
                output[offset + i] = values[next][i] + (values[after][i] - values[next][i]) * delta;
            }
        }
    }
}
