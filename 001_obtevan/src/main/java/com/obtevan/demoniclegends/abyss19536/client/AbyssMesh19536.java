/*
 * Loads, caches and draws rigged models from geo/abyss/<id>.geo.json. The constructor parses the
 * first minecraft:geometry entry, bakes it through AbyssModelData19536 into bone names, pivots and
 * vertices, and builds a BatchedRigMesh and an ImuMeshCache over the same vertices. Instances live
 * in a static map keyed by id until clear closes and drops them. draw records one position and
 * normal matrix per bone, then renders through the batch, falling back to the per-bone cache.
 */
package com.obtevan.demoniclegends.abyss19536.client;

import com.obtevan.demoniclegends.abyss19536.AbyssModelData19536;
import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class AbyssMesh19536 {
    /**
     * Entries stay here until clear closes their meshes and empties the map.
     */
    private static final Map<String, AbyssMesh19536> CACHE = new HashMap<>();
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "demoniclegends",
            "textures/entity/abyss19536.png");

    private final String[] names;
    private final Vector3f[] pivots;
    /**
     * One matrix per bone, in the same order as names and pivots. Each draw overwrites them in
     * place, so they hold only the latest call's pose.
     */
    private final Matrix4f[] positions;
    private final Matrix3f[] normals;
    private final ImuMeshCache mesh;
    private final BatchedRigMesh batch;

    private AbyssMesh19536(String id) {
        JsonObject model;
        try (InputStream input = Minecraft.m_91087_()
                .m_91098_().m_215593_(new ResourceLocation(
                        "demoniclegends",
                        "geo/abyss/" + id + ".geo.json")).m_215507_()) {
            model = JsonParser.parseReader(new InputStreamReader(input,
                            StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        } catch (IOException exception) {
            // A missing or unreadable model fails on the first get. computeIfAbsent records
            // nothing when the loader throws, so a later get tries again.
            throw new IllegalStateException("Missing Abyss model " + id, exception);
        }
        AbyssModelData19536.Baked baked = AbyssModelData19536.bake(model);
        int count = baked.names().length;
        float[][] vertices = baked.vertices();
        names = baked.names();
        pivots = baked.pivots();
        positions = new Matrix4f[count];
        normals = new Matrix3f[count];
        for (int i = 0; i < count; i++) {
            positions[i] = new Matrix4f();
            normals[i] = new Matrix3f();
        }
        // The boolean array holds one false entry per bone.
        mesh = new ImuMeshCache(vertices, new boolean[count]);
        batch = new BatchedRigMesh(vertices);
    }

    public static AbyssMesh19536 get(String id) {
        // The first get for an id reads and bakes the model on the calling thread. Later calls
        // share that one instance, including its matrix arrays.
        return CACHE.computeIfAbsent(id, AbyssMesh19536::new);
    }

    public static void clear() {
        // Both meshes of every instance are closed before the map is emptied.
        for (AbyssMesh19536 value : CACHE.values()) {
            value.mesh.close();
            value.batch.close();
        }
        CACHE.clear();
    }

    public void draw(PoseStack stack, MultiBufferSource buffers,
                     Pose pose, int light, float alpha) {
        // Each bone's matrices are captured between m_85836_ and m_85849_, so changes pose.apply
        // makes for one bone do not carry into the next. With a null pose, every bone gets the
        // caller's current matrix.
        for (int i = 0; i < names.length; i++) {
            stack.m_85836_();
            if (pose != null) pose.apply(i, names[i], pivots[i], stack);
            positions[i].set(stack.m_85850_().m_252922_());
            normals[i].set(stack.m_85850_().m_252943_());
            stack.m_85849_();
        }
        // Alpha of 0.999 or more, for example 0.9995, draws without blending, while 0.998 turns
        // blending on.
        boolean blend = alpha < 0.999F;
        int overlay = OverlayTexture.f_118083_;
        // Falls back to the per-bone mesh cache when batched rendering is unavailable.
        if (!batch.render(TEXTURE, buffers, positions, normals,
                null, light, overlay, blend, 1F, 1F, 1F,
                alpha, true)) {
            mesh.renderTyped(TEXTURE, buffers, positions, normals,
                    null, light, overlay, blend, 1F, 1F, 1F, alpha);
        }
    }

    /**
     * Called once per bone on each draw, in bone order, with the bone's index, name and pivot, so
     * it can transform the stack for that bone.
     */
    public interface Pose {
        void apply(int index, String name, Vector3f pivot, PoseStack stack);
    }
}
