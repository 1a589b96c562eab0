/*
 * Loads a rigged model and its keyframe animations once per id, keeps them in a shared cache, and
 * draws the model in two batches. Construction reads the geometry and sends each bone's vertices
 * to either a normally lit batch or a fixed-light glow batch, chosen by bone name. It also parses
 * every clip into per-bone rotation, position and scale tracks. Callers sample clips, fill the
 * public pose, normal and visible arrays, then call render, which draws both batches from those
 * arrays. clear releases each cached mesh's GPU resources.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class FenrirMesh {
    /**
     * Keyframes for one channel, with times ascending; sample writes three interpolated values.
     * Before the first key it yields the first value, and after the last key it yields the last
     * value. With times {0, 1, 2} and t = 1.5, a = 1, b = 2 and f = .5.
     */
    private record Track(float[] times, float[][] values) {
        void sample(float t, float[] result, int offset) {
            int a = 0;
            while (a + 1 < times.length && times[a + 1] <= t)
                a++;
            int b = Math.min(a + 1, times.length - 1);
            float f = b == a ? 0
                    : Math.max(0, Math.min(1, (t - times[a]) / (times[b] - times[a])));
            for (int i = 0; i < 3; i++)
                result[offset + i] = values[a][i] + (values[b][i] - values[a][i]) * f;
        }
    }

    private record Clip(float length, boolean loop, Map<String, Track[]> tracks) {
    }

    /**
     * Shared by every caller of get; entries stay until clear runs.
     */
    private static final Map<String, FenrirMesh> CACHE = new HashMap<>();
    public final Geometry geometry;
    public final Matrix4f[] pose;
    public final Matrix3f[] normal;
    public final boolean[] visible;
    public final ImuMeshCache gpu;
    private final BatchedRigMesh body, lighted;
    private final Map<String, Clip> clips = new HashMap<>();

    public static FenrirMesh get(String id) {
        return CACHE.computeIfAbsent(id, FenrirMesh::new);
    }

    public static boolean emissive(String bone) {
        return bone.startsWith("moon_chain_") || bone.contains("glow") || bone.contains("eye")
                || bone.contains("binding") || bone.contains("sun") || bone.contains("seal")
                || bone.contains("jaws");
    }

    private FenrirMesh(String id) {
        // The model and animation files are read from wind/ when the id starts with wind_, and
        // from fenrir/ otherwise. A missing resource fails in requireNonNull with a
        // NullPointerException, which the IOException handler below does not catch.
        try (var input = Objects.requireNonNull(FenrirMesh.class
                .getResourceAsStream("/assets/demoniclegends/models/"
                        + (id.startsWith("wind_") ? "wind/" : "fenrir/") + id + ".wgb"));
                var animationInput = new InputStreamReader(Objects.requireNonNull(FenrirMesh.class
                        .getResourceAsStream("/assets/demoniclegends/animations/"
                                + (id.startsWith("wind_") ? "wind/" : "fenrir/") + id + ".animation.json"))
                )) {
            geometry = Geometry.read(input);
            int n = geometry.bones.size();
            pose = new Matrix4f[n];
            normal = new Matrix3f[n];
            visible = new boolean[n];
            float[][] vertices = new float[n][];
            boolean[] emission = new boolean[n];
            float[][] dark = new float[n][], glow = new float[n][];
            for (int i = 0; i < n; i++) {
                var bone = geometry.bones.get(i);
                pose[i] = new Matrix4f();
                normal[i] = new Matrix3f();
                vertices[i] = bone.vertices();
                emission[i] = emissive(bone.name()) || bone.name().contains("glow");
                // Each bone's vertices go to exactly one batch and the other batch gets an empty
                // array. Both batches therefore keep one slot per bone and share the same pose,
                // normal and visible indices.
                dark[i] = emission[i] ? new float[]{} : vertices[i];
                glow[i] = emission[i] ? vertices[i] : new float[]{};
            }
            gpu = new ImuMeshCache(vertices, emission);
            body = new BatchedRigMesh(dark);
            lighted = new BatchedRigMesh(glow);
            for (var item : JsonParser.parseReader(animationInput).getAsJsonObject()
                    .getAsJsonObject("animations").entrySet()) {
                var animation = item.getValue().getAsJsonObject();
                Map<String, Track[]> tracks = new HashMap<>();
                for (var b : animation.getAsJsonObject("bones").entrySet()) {
                    Track[] tracksForChannel = new Track[3];
                    int channel = 0;
                    // The channel index follows this list: tracks[0] is rotation, [1] is position
                    // and [2] is scale. channel still advances when a channel is absent, which
                    // leaves that slot null.
                    for (String name : List.of("rotation", "position", "scale")) {
                        if (b.getValue().getAsJsonObject().has(name)) {
                            var keys = b.getValue().getAsJsonObject().getAsJsonObject(name).entrySet()
                                    .stream()
                                    .sorted(Comparator.comparingDouble(e -> Double.parseDouble(e.getKey()))).toList();
                            float[] times = new float[keys.size()];
                            float[][] values = new float[times.length][3];
                            for (int k = 0; k < times.length; k++) {
                                times[k] = Float.parseFloat(keys.get(k).getKey());
                                for (int a = 0; a < 3; a++)
                                    values[k][a] = keys.get(k).getValue().getAsJsonArray().get(a)
                                            .getAsFloat() / (channel == 1 ? 16 : 1);
                            }
                            tracksForChannel[channel] = new Track(times, values);
                        }
                        channel++;
                    }
                    tracks.put(b.getKey(), tracksForChannel);
                }
                clips.put(item.getKey(), new Clip(animation.get("animation_length").getAsFloat(),
                        animation.get("loop").getAsBoolean(), tracks));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Fenrir mesh could not be loaded: " + id, exception);
        }
    }

    /**
     * result needs at least nine slots: rotation in 0-2, position in 3-5 and scale in 6-8, each
     * filled from its matching track. It starts with zero rotation and position and a scale of 1,
     * which is what an unknown clip, unknown bone or missing channel leaves behind.
     */
    public void sample(String clip, String bone, float seconds, float[] result) {
        Arrays.fill(result, 0);
        result[6] = result[7] = result[8] = 1;
        var animation = clips.get(clip);
        if (animation == null)
            return;
        // Looping clips wrap their time, so 2.5 s into a 2 s clip samples .5 s. Non-looping clips
        // hold their last key through Track.sample.
        if (animation.loop)
            seconds %= animation.length;
        Track[] tracks = animation.tracks.get(bone);
        if (tracks != null)
            for (int channel = 0; channel < 3; channel++)
                if (tracks[channel] != null)
                    tracks[channel].sample(seconds, result, channel * 3);
    }

    /**
     * Returns false and draws nothing when ImuMeshCache does not support the buffer source.
     * Otherwise both batches draw with the pose, normal and visible arrays as callers left them.
     * The glow batch ignores the light argument and uses a fixed value.
     */
    public boolean render(ResourceLocation texture, MultiBufferSource buffers, int light, int overlay, boolean flush, float opacity) {
        if (!ImuMeshCache.supported(buffers))
            return false;
        // The non-short-circuit & makes the glow batch draw even when the body batch returns
        // false.
        return body.render(texture, buffers, pose, normal, visible, light, overlay, flush, 1, 1, 1, opacity, false)
                & lighted.render(texture, buffers, pose, normal, visible, 0xF000F0, overlay, flush, 1, 1, 1, opacity, false);
    }

    /**
     * Prewarms both batches in one step; the & again ensures the second call runs whatever the
     * first returns.
     */
    public boolean warmStep() {
        return body.prewarm() & lighted.prewarm();
    }

    /**
     * Closes the GPU cache and both batches of every mesh before emptying the map, so a later get
     * loads the mesh afresh.
     */
    public static void clear() {
        for (FenrirMesh mesh : CACHE.values()) {
            mesh.gpu.close();
            mesh.body.close();
            mesh.lighted.close();
        }
        CACHE.clear();
    }
}
