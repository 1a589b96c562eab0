/*
 * Loads a rigged form mesh from a JSON resource, keeps one instance per id, and renders it posed
 * by a sampled animation frame. get builds the rig, texture and per-bone vertex arrays on first
 * use. render lazily builds the GPU batches, samples NativeSample127 through
 * NikaArmsClient150.filter, fills per-bone pose and normal matrices and draws. clear closes every
 * GPU object and empties the cache, so the next get rereads the JSON.
 */
package com.obtevan.demoniclegends.update19867.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.update19878.client.NikaArmsClient150;
import com.obtevan.demoniclegends.update19886.client.SolidFormMesh158;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class FormMesh127 {
    /**
     * One mesh per id; its poses and normals arrays are reused by every render of that id.
     */
    private static final Map<String, FormMesh127> CACHE = new HashMap<>();
    public final Gear4Rig19529 rig;
    public final ResourceLocation texture;
    private final float[][] vertices;
    /**
     * Per bone, true when its buffer sets emissive; those bones go to the eyes batch.
     */
    private final boolean[] glow;
    private BatchedRigMesh regular;
    private BatchedRigMesh eyes;
    private ImuMeshCache fallback;
    /**
     * True only for imu_sovereign127, which draws through SolidFormMesh158 instead of the batched
     * pair.
     */
    private final boolean standard;
    private SolidFormMesh158 solid;
    private final Matrix4f[] poses;
    private final Matrix3f[] normals;

    private FormMesh127(String id) {
        this.standard = id.equals("imu_sovereign127");
        try (InputStream stream = FormMesh127.class
                .getResourceAsStream("/assets/demoniclegends/forms/" + id + ".json")) {
            // A missing resource becomes a FileNotFoundException, wrapped below in an
            // IllegalStateException naming the id; the constructor then throws and get caches
            // nothing.
            if (stream == null) throw new FileNotFoundException(id);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            this.rig = new Gear4Rig19529(root);
            this.texture = new ResourceLocation(root.get("texture").getAsString());
            int size = rig.bones().size();
            this.vertices = new float[size][];
            this.glow = new boolean[size];
            this.poses = new Matrix4f[size];
            this.normals = new Matrix3f[size];
            JsonObject buffers = root.getAsJsonObject("buffers");
            // Each rig bone must have a same-named entry in buffers, and all per-bone arrays
            // follow the rig's bone order.
            for (int bone = 0; bone < size; bone++) {
                JsonObject buffer = buffers.getAsJsonObject(rig.bones().get(bone).name());
                JsonArray array = buffer.getAsJsonArray("vertices");
                float[] data = new float[array.size()];
                for (int vertex = 0; vertex < data.length; vertex++)
                    data[vertex] = array.get(vertex).getAsFloat();
                // Each bone's float count must be a multiple of 32, so 64 passes and 40 throws.
                if (data.length % 32 != 0) throw new IllegalArgumentException(id);
                vertices[bone] = data;
                glow[bone] = buffer.has("emissive") && buffer.get("emissive").getAsBoolean();
                poses[bone] = new Matrix4f();
                normals[bone] = new Matrix3f();
            }
        } catch (IOException error) {
            throw new IllegalStateException(id, error);
        }
    }

    public static FormMesh127 get(String id) {
        return CACHE.computeIfAbsent(id, FormMesh127::new);
    }

    private void gpu() {
        // fallback marks that the GPU objects exist, so they are built once, on first render.
        if (fallback != null) return;
        float[][] base = new float[vertices.length][];
        float[][] glowData = new float[vertices.length][];
        // Each bone's vertices go to exactly one batch; the other batch gets an empty array in
        // that slot, so bone indices still line up.
        for (int bone = 0; bone < base.length; bone++) {
            base[bone] = glow[bone] ? new float[0] : vertices[bone];
            glowData[bone] = glow[bone] ? vertices[bone] : new float[0];
        }
        regular = new BatchedRigMesh(base);
        eyes = new BatchedRigMesh(glowData);
        fallback = new ImuMeshCache(vertices, glow);
        if (standard) solid = new SolidFormMesh158(vertices, glow);
    }

    public void render(PoseStack pose, MultiBufferSource buffers, String clip, double time,
            double ambientTime, int light, int overlay) {
        gpu();
        Gear4Rig19529.Frame frame = NikaArmsClient150.filter(
                NativeSample127.sample(rig, clip, time, ambientTime), this);
        for (int bone = 0; bone < poses.length; bone++) {
            // Each bone's pose is the current pose matrix times the frame's bone matrix, and its
            // normal matrix is that pose's inverse transpose.
            poses[bone].set(pose.m_85850_().m_252922_()).mul(frame.matrices()[bone]);
            normals[bone].set(poses[bone]);
            // A near-zero determinant, as from a bone scaled to nothing, cannot be inverted, so
            // identity is used instead.
            if (Math.abs(normals[bone].determinant()) > 1.0E-10D)
                normals[bone].invert().transpose();
            else
                normals[bone].identity();
        }
        if (standard) {
            // If SolidFormMesh158 returns false, ImuMeshCache draws the whole mesh instead.
            if (!this.solid.render(this.texture, buffers, this.poses, this.normals,
                    frame.visible(), light, overlay))
                this.fallback.renderTyped(this.texture, buffers, this.poses, this.normals,
                        frame.visible(), light, overlay, false, 1.0F, 1.0F, 1.0F, 1.0F);
        } else if (this.regular.render(this.texture, buffers, this.poses, this.normals,
                frame.visible(), light, overlay, false, 1.0F, 1.0F, 1.0F, 1.0F, true))
            this.eyes.render(this.texture, buffers, this.poses, this.normals, frame.visible(),
                    15728880, overlay, false, 1.0F, 1.0F, 1.0F, 1.0F, true);
        else
            this.fallback.renderTyped(this.texture, buffers, this.poses, this.normals,
                    frame.visible(), light, overlay, false, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void clear() {
        // Only objects that gpu created are closed; a mesh that was never rendered has none.
        for (FormMesh127 mesh : CACHE.values()) {
            if (mesh.regular != null) mesh.regular.close();
            if (mesh.eyes != null) mesh.eyes.close();
            if (mesh.fallback != null) mesh.fallback.close();
            if (mesh.solid != null) mesh.solid.close();
        }
        CACHE.clear();
    }
}
