/*
 * Loads a nightmare's bone rig from a JSON resource and draws it either by streaming quads into a
 * vertex consumer or through cached GPU meshes. The constructor bakes every bone's cubes and mesh
 * faces into flat quad arrays, indexes keyframe tracks by action, bone and channel, and then links
 * bones into a parent tree. Both render paths walk that tree from the roots and sample the chosen
 * animation for each bone, pushing one pose entry per bone so children inherit their parent's
 * transform. Instances are cached per resource path, and clear() releases their GPU resources.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Animated bone model for nightmares, loaded from a JSON resource with cubes, meshes and keyframed
 * rotation/position tracks.
 */
public final class SummonModel {
    /**
     * Holds one model per resource path; get() fills it and clear() closes each model's GPU
     * resources before emptying it.
     */
    private static final Map<String, SummonModel> CACHE = new HashMap<>();

    public final float height;
    public final ResourceLocation texture;
    public final boolean translucent;

    /**
     * Insertion order follows the JSON bone array, and initializeGpu assigns GPU slot indices in
     * this same order.
     */
    private final Map<String, Bone> bones = new LinkedHashMap<>();
    /**
     * Bones with no parent, or whose named parent is not in the file; both render paths start
     * here.
     */
    private final List<Bone> roots = new ArrayList<>();
    /**
     * Keyed as "action/bone/channel", e.g. "idle/head/rotation".
     */
    private final Map<String, Track> tracks = new HashMap<>();
    /**
     * Only looping actions appear here, mapped to their animation_length, which sample() uses to
     * wrap time.
     */
    private final Map<String, Float> loops = new HashMap<>();
    public final JsonObject data;
    /**
     * Scratch normal reused for every quad in renderBone, so that method keeps no per-call
     * allocation.
     */
    private final Vector3f normal = new Vector3f();
    private ImuMeshCache gpu;
    private BatchedRigMesh regularBatch;
    private BatchedRigMesh glowBatch;
    private final Map<String, Integer> boneIndices = new HashMap<>();
    private Matrix4f[] gpuPoses;
    private Matrix3f[] gpuNormals;


    /**
     * Runs once per model until closeGpu resets it. Each bone gets a slot for its pose and normal
     * matrix, and its vertices go into exactly one of the two batches. The other batch gets an
     * empty array at that slot, so both batches stay index-aligned with gpuPoses.
     */
    private void initializeGpu() {
        if (gpu != null) return;
        float[][] vertices = new float[bones.size()][];
        float[][] regular = new float[vertices.length][];
        float[][] glow = new float[vertices.length][];
        boolean[] emissive = new boolean[vertices.length];
        gpuPoses = new Matrix4f[vertices.length];
        gpuNormals = new Matrix3f[vertices.length];
        int index = 0;
        for (Bone bone : bones.values()) {
            boneIndices.put(bone.name, index);
            vertices[index] = bone.vertices;
            // The bone named water_ring is treated as glowing even without the emissive flag,
            // matching renderBone.
            emissive[index] = bone.emissive || bone.name.equals("water_ring");
            regular[index] = emissive[index] ? new float[0] : vertices[index];
            glow[index] = emissive[index] ? vertices[index] : new float[0];
            gpuPoses[index] = new Matrix4f();
            gpuNormals[index] = new Matrix3f();
            index++;
        }
        gpu = new ImuMeshCache(vertices, emissive);
        regularBatch = new BatchedRigMesh(regular);
        glowBatch = new BatchedRigMesh(glow);
    }

    /**
     * Nulling the fields lets a later renderCached call rebuild all three meshes through
     * initializeGpu.
     */
    private void closeGpu() {
        if (gpu != null) {
            gpu.close();
        }
        if (regularBatch != null) regularBatch.close();
        if (glowBatch != null) glowBatch.close();
        gpu = null; regularBatch = null; glowBatch = null;
    }

    /**
     * All bone matrices are captured first, then drawn in one call per batch. If the regular batch
     * reports false, the combined ImuMeshCache draws every bone instead, and the glow batch is
     * skipped.
     */
    public void renderCached(PoseStack pose, MultiBufferSource buffers, String action, float time, float idle, int light, int overlay, int alpha) {
        initializeGpu();
        for (Bone bone : roots) {
            capture(bone, pose, action, time, idle);
        }
        boolean blend = translucent || alpha < 255;
        // Clamps to 0..1; alpha 128 gives about 0.502, and 300 gives 1.
        float opacity = Math.max(0.0f, Math.min(1.0f, alpha / 255.0f));
        if (regularBatch.render(texture, buffers, gpuPoses, gpuNormals, null, light, overlay, blend, 1f, 1f, 1f, opacity, true)) {
            // Glowing bones are drawn with a fixed light value instead of the caller's light.
            glowBatch.render(texture, buffers, gpuPoses, gpuNormals, null, 15728880, overlay, blend, 1f, 1f, 1f, opacity, true);
        } else {
            gpu.renderTyped(texture, buffers, gpuPoses, gpuNormals, null, light, overlay, blend, 1f, 1f, 1f, opacity);
        }
    }

    /**
     * Uses the same transform steps as renderBone but stores each bone's matrices in its GPU slot
     * instead of emitting vertices. It recurses into children before popping, so their stored
     * matrices include this bone's transform.
     */
    private void capture(Bone bone, PoseStack pose, String action, float time, float idle) {
        JsonObject animations = data.getAsJsonObject("animations");
        // A bone follows the requested action only if that action has keys for this bone;
        // otherwise it plays idle at the idle time.
        boolean actionFrame = animations.has(action) && animations.getAsJsonObject(action).getAsJsonObject("bones").has(bone.name);
        String chosen = actionFrame ? action : "idle";
        float value = actionFrame ? time : idle;
        if (bone.name.equals("water_ring")) { chosen = "idle"; value = idle; }
        float[] rotation = sample(chosen, bone.name, "rotation", value);
        float[] position = sample(chosen, bone.name, "position", value);
        float[] pivot = bone.pivot;
        float[] rest = bone.rotation;
        pose.m_85836_();
        // Moves to the pivot plus the animated offset, rotates, then moves back by the pivot, so
        // rotation happens about the pivot. Rotation is rest plus animated, applied for components
        // 2, 1, 0 in that order.
        pose.m_85837_(position[0] + pivot[0], position[1] + pivot[1], position[2] + pivot[2]);
        pose.m_252781_(Axis.f_252403_.m_252977_(rest[2] + rotation[2]));
        pose.m_252781_(Axis.f_252436_.m_252977_(rest[1] + rotation[1]));
        pose.m_252781_(Axis.f_252529_.m_252977_(rest[0] + rotation[0]));
        pose.m_85837_(-pivot[0], -pivot[1], -pivot[2]);
        // Requires initializeGpu to have run, since the index comes from the map it fills.
        int index = boneIndices.get(bone.name);
        gpuPoses[index].set(pose.m_85850_().m_252922_());
        gpuNormals[index].set(pose.m_85850_().m_252943_());
        for (Bone child : bone.children) {
            capture(child, pose, action, time, idle);
        }
        pose.m_85849_();
    }

    /**
     * children starts empty and is filled by the constructor's linking pass.
     */
    private record Bone(String name, String parent, float[] pivot, float[] rotation, boolean emissive, float[] vertices, List<Bone> children) {}

    /**
     * times is ascending, because the constructor sorts the keys, and values[i] is the vector for
     * times[i].
     */
    private record Track(float[] times, float[][] values) {}

    /**
     * Parses in three passes: bones, then animation tracks, then parent links. Linking comes last,
     * so a child may appear before its parent in the JSON. A missing resource or read failure
     * becomes an IllegalStateException naming the path.
     */
    private SummonModel(String path) {
        try (InputStream raw = SummonModel.class.getResourceAsStream("/assets/demoniclegends/nightmares/" + path + ".json")) {
            if (raw == null) throw new FileNotFoundException(path);
            data = JsonParser.parseReader(new InputStreamReader(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            height = data.get("body_height").getAsFloat();
            // Without a texture key, the atlas path shown is used.
            texture = new ResourceLocation(data.has("texture") ? data.get("texture").getAsString() : "demoniclegends:nightmares/nightmare_atlas.png");
            translucent = data.has("translucent") && data.get("translucent").getAsBoolean();

            for (JsonElement element : data.getAsJsonArray("bones")) {
                JsonObject json = element.getAsJsonObject();
                String name = json.get("name").getAsString();
                // A parent that is absent or JSON null makes the bone a root.
                String parent = json.has("parent") && !json.get("parent").isJsonNull() ? json.get("parent").getAsString() : null;
                List<Float> vertices = new ArrayList<>();
                // Cube quads come before mesh quads, and both land in one flat list of 8-float
                // vertices.
                if (json.has("cubes")) for (JsonElement cube : json.getAsJsonArray("cubes")) cube(cube.getAsJsonObject(), vertices);
                if (json.has("meshes")) for (JsonElement geometry : json.getAsJsonArray("meshes")) mesh(geometry.getAsJsonObject(), vertices);
                float[] retained = new float[vertices.size()];
                for (int i = 0; i < retained.length; i++) retained[i] = vertices.get(i);
                bones.put(name, new Bone(name, parent, vec(json.getAsJsonArray("pivot")), vec(json.getAsJsonArray("rotation")), json.has("emissive") && json.get("emissive").getAsBoolean(), retained, new ArrayList<>()));
            }

            for (Map.Entry<String, JsonElement> action : data.getAsJsonObject("animations").entrySet()) {
                JsonObject animation = action.getValue().getAsJsonObject();
                // Every animation needs a loop flag; a looping one also needs animation_length.
                if (animation.get("loop").getAsBoolean()) loops.put(action.getKey(), animation.get("animation_length").getAsFloat());
                for (Map.Entry<String, JsonElement> boneTracks : animation.getAsJsonObject("bones").entrySet()) {
                    for (Map.Entry<String, JsonElement> channel : boneTracks.getValue().getAsJsonObject().entrySet()) {
                        // Only object-valued channels are read as keyframe maps; any other value
                        // is skipped.
                        if (!channel.getValue().isJsonObject()) continue;
                        List<Map.Entry<String, JsonElement>> frames = new ArrayList<>(channel.getValue().getAsJsonObject().entrySet());
                        // Keys are time strings, sorted numerically: "0", "10" and "2.5" become 0,
                        // 2.5, 10, as the binary search in sample() needs.
                        frames.sort(Comparator.comparingDouble(entry -> Double.parseDouble(entry.getKey())));
                        float[] times = new float[frames.size()];
                        float[][] values = new float[frames.size()][];
                        for (int i = 0; i < times.length; i++) {
                            times[i] = Float.parseFloat(frames.get(i).getKey());
                            values[i] = vec(frames.get(i).getValue().getAsJsonArray());
                        }
                        tracks.put(action.getKey() + "/" + boneTracks.getKey() + "/" + channel.getKey(), new Track(times, values));
                    }
                }
            }

            for (Bone bone : bones.values()) {
                // A parent name that matches no bone makes this bone a root instead.
                if (bone.parent != null && bones.containsKey(bone.parent)) bones.get(bone.parent).children.add(bone);
                else roots.add(bone);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load summon " + path, exception);
        }
    }

    /**
     * The first call for a path parses the JSON; later calls return the same instance.
     */
    public static SummonModel get(String path) {
        return CACHE.computeIfAbsent(path, SummonModel::new);
    }

    public static void clear() {
        for (SummonModel model : CACHE.values()) model.closeGpu();
        CACHE.clear();
    }

    /**
     * A missing array gives a zero vector, and only the first three elements are read.
     */
    private static float[] vec(JsonArray a) {
        return a == null ? new float[3] : new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    /**
     * Material picks a 16-pixel cell, 8 cells per row, inset by half a pixel. With the default
     * 128x80 size, material 9 gives u=16 and v=16, so u runs 16.5/128 to 31.5/128 and v runs
     * 16.5/80 to 31.5/80. Corners are returned in quad order (u0,v1), (u0,v0), (u1,v0), (u1,v1).
     */
    private float[][] uv(int material) {
        float w = data.has("texture_width") ? data.get("texture_width").getAsFloat() : 128f;
        float h = data.has("texture_height") ? data.get("texture_height").getAsFloat() : 80f;
        float u = (material % 8) * 16f, v = (material / 8) * 16f;
        float u0 = (u + 0.5f) / w, u1 = (u + 15.5f) / w;
        float v0 = (v + 0.5f) / h, v1 = (v + 15.5f) / h;
        return new float[][]{{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
    }

    /**
     * Vertex layout: x, y, z, u, v, nx, ny, nz. renderBone reads it with a stride of 8.
     */
    private static void append(List<Float> out, Vector3f p, float[] uv, Vector3f n) {
        out.add(p.x); out.add(p.y); out.add(p.z); out.add(uv[0]); out.add(uv[1]); out.add(n.x); out.add(n.y); out.add(n.z);
    }

    /**
     * Builds the 8 corners, rotates them about the cube's origin, and emits 6 faces of 4 vertices
     * each (192 floats). The normal matrix comes from the same rotation, so face normals follow
     * it.
     */
    private void cube(JsonObject cube, List<Float> out) {
        float[] from = vec(cube.getAsJsonArray("from")), to = vec(cube.getAsJsonArray("to"));
        float[] origin = vec(cube.getAsJsonArray("origin")), rot = vec(cube.getAsJsonArray("rotation"));
        Vector3f[] corners = new Vector3f[]{new Vector3f(from[0], from[1], from[2]), new Vector3f(to[0], from[1], from[2]), new Vector3f(to[0], to[1], from[2]), new Vector3f(from[0], to[1], from[2]), new Vector3f(from[0], from[1], to[2]), new Vector3f(to[0], from[1], to[2]), new Vector3f(to[0], to[1], to[2]), new Vector3f(from[0], to[1], to[2])};
        // Degrees are converted to radians; rotation about Z, then Y, then X happens around
        // origin.
        Matrix4f matrix = new Matrix4f().translate(origin[0], origin[1], origin[2]).rotateZ((float) Math.toRadians(rot[2])).rotateY((float) Math.toRadians(rot[1])).rotateX((float) Math.toRadians(rot[0])).translate(-origin[0], -origin[1], -origin[2]);
        Matrix3f normals = new Matrix3f(matrix);
        for (Vector3f corner : corners) matrix.transformPosition(corner);
        float[][] uv = uv(cube.get("material").getAsInt());
        for (int face = 0; face < 6; face++) {
            Vector3f raw = normals.transform(new Vector3f(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2])).normalize();
            for (int vertex = 0; vertex < 4; vertex++) append(out, corners[FACES[face][vertex]], uv[vertex], raw);
        }
    }

    /**
     * Each face becomes one or more 4-vertex quads with a flat normal taken from its first three
     * points. Faces with fewer than 3 points, or whose first three points are nearly collinear,
     * are skipped.
     */
    private void mesh(JsonObject geometry, List<Float> out) {
        JsonArray vertices = geometry.getAsJsonArray("vertices");
        for (JsonElement rawFace : geometry.getAsJsonArray("faces")) {
            JsonObject face = rawFace.getAsJsonObject();
            JsonArray ids = face.getAsJsonArray("points");
            int count = ids.size();
            if (count < 3) continue;
            Vector3f[] points = new Vector3f[count];
            for (int i = 0; i < count; i++) {
                float[] source = vec(vertices.get(ids.get(i).getAsInt()).getAsJsonArray());
                points[i] = new Vector3f(source[0], source[1], source[2]);
            }
            Vector3f normal = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[0]));
            // Squared length below 1e-6 counts as degenerate.
            if (normal.lengthSquared() < 0.000001f) continue;
            normal.normalize();
            float[][] uv = uv(face.has("material") ? face.get("material").getAsInt() : 0);
            // Per-face pixel UVs replace the material cell; texture_width and texture_height must
            // be present for this path.
            if (face.has("uv")) {
                JsonArray array = face.getAsJsonArray("uv");
                uv = new float[array.size()][2];
                for (int i = 0; i < array.size(); i++) {
                    uv[i][0] = array.get(i).getAsJsonArray().get(0).getAsFloat() / data.get("texture_width").getAsFloat();
                    uv[i][1] = array.get(i).getAsJsonArray().get(1).getAsFloat() / data.get("texture_height").getAsFloat();
                }
            }
            if (count <= 4) {
                for (int i = 0; i < 4; i++) {
                    // Triangles repeat their last point to fill the quad: indices 0, 1, 2, 2.
                    int source = Math.min(i, count - 1);
                    append(out, points[source], uv[source], normal);
                }
                continue;
            }
            // Larger polygons are fanned from point 0, each triangle as a quad with a repeated
            // corner. A pentagon yields quads (0,1,2,2), (0,2,3,3) and (0,3,4,4).
            for (int i = 1; i < count - 1; i++) {
                for (int source : new int[]{0, i, i + 1, i + 1}) {
                    append(out, points[source], uv[Math.min(source, uv.length - 1)], normal);
                }
            }
        }
    }

    /**
     * Returns a zero vector if there is no track. Looping actions wrap time into [0, length), with
     * negatives clamped to 0. Times before the first key or after the last key hold the end value;
     * otherwise the result is interpolated linearly. With keys 0 and 1 holding x=0 and x=10, time
     * 0.25 gives x=2.5. On an exact key hit, the stored array itself is returned, and callers here
     * only read it.
     */
    private float[] sample(String action, String bone, String channel, float time) {
        Track track = tracks.get(action + "/" + bone + "/" + channel);
        if (track == null || track.times.length == 0) return new float[3];
        Float length = loops.get(action);
        if (length != null && length > 0) time = Math.max(0f, time) % length;
        int index = Arrays.binarySearch(track.times, time);
        if (index >= 0) return track.values[index];
        int next = -index - 1;
        if (next == 0) return track.values[0];
        if (next >= track.times.length) return track.values[track.times.length - 1];
        float[] before = track.values[next - 1], after = track.values[next];
        float alpha = (time - track.times[next - 1]) / (track.times[next] - track.times[next - 1]);
        return new float[]{before[0] + (after[0] - before[0]) * alpha, before[1] + (after[1] - before[1]) * alpha, before[2] + (after[2] - before[2]) * alpha};
    }

    /**
     * Unlike renderCached, re-emits every vertex into the given consumer on each call and uses no
     * GPU state.
     */
    public void render(PoseStack pose, VertexConsumer vertices, String action, float time, float idle, int light, int overlay, int alpha) {
        for (Bone bone : roots) renderBone(bone, pose, vertices, action, time, idle, light, overlay, alpha);
    }

    private void renderBone(Bone bone, PoseStack pose, VertexConsumer vertices, String action, float time, float idle, int light, int overlay, int alpha) {
        JsonObject animations = data.getAsJsonObject("animations");
        boolean actionFrame = animations.has(action) && animations.getAsJsonObject(action).getAsJsonObject("bones").has(bone.name);
        String chosen = actionFrame ? action : "idle";
        float value = actionFrame ? time : idle;
        if (bone.name.equals("water_ring")) { chosen = "idle"; value = idle; }

        float[] rotation = sample(chosen, bone.name, "rotation", value);
        float[] position = sample(chosen, bone.name, "position", value);
        float[] pivot = bone.pivot;
        float[] rest = bone.rotation;

        pose.m_85836_();
        pose.m_85837_(position[0] + pivot[0], position[1] + pivot[1], position[2] + pivot[2]);
        pose.m_252781_(Axis.f_252403_.m_252977_(rest[2] + rotation[2]));
        pose.m_252781_(Axis.f_252436_.m_252977_(rest[1] + rotation[1]));
        pose.m_252781_(Axis.f_252529_.m_252977_(rest[0] + rotation[0]));
        pose.m_85837_(-pivot[0], -pivot[1], -pivot[2]);

        float[] data = bone.vertices;
        Matrix4f positionMatrix = pose.m_85850_().m_252922_();
        Matrix3f normalMatrix = pose.m_85850_().m_252943_();
        // Glowing bones use a fixed light value in place of the caller's light.
        int effectiveLight = bone.emissive || bone.name.equals("water_ring") ? 15728880 : light;
        // Each quad is 4 vertices of 8 floats: position, uv, normal.
        for (int offset = 0; offset < data.length; offset += 32) {
            // The normal is transformed once per quad from its first vertex, since cube() and
            // mesh() give all four vertices the same normal.
            normalMatrix.transform(normal.set(data[offset + 5], data[offset + 6], data[offset + 7])).normalize();
            for (int vertex = 0; vertex < 4; vertex++) {
                int base = offset + vertex * 8;
                vertices.m_252986_(positionMatrix, data[base], data[base + 1], data[base + 2])
                        .m_6122_(255, 255, 255, alpha)
                        .m_7421_(data[base + 3], data[base + 4])
                        .m_86008_(overlay)
                        .m_85969_(effectiveLight)
                        .m_5601_(normal.x, normal.y, normal.z)
                        .m_5752_();
            }
        }

        // Children are drawn before the pop, so they inherit this bone's transform.
        for (Bone child : bone.children) renderBone(child, pose, vertices, action, time, idle, light, overlay, alpha);
        pose.m_85849_();
    }

    /**
     * Each row lists four indices into cube()'s corners array, and NORMALS holds the matching face
     * normal at the same row. Row 0 (corners 0, 3, 2, 1) is the face at from z, with normal (0, 0,
     * -1).
     */
    private static final int[][] FACES = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{3,7,6,2},{0,1,5,4}};
    private static final float[][] NORMALS = {{0,0,-1},{0,0,1},{-1,0,0},{1,0,0},{0,1,0},{0,-1,0}};
}
