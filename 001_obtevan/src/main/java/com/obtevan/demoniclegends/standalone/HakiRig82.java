/*
 * Converts the quads of the arm and leg bones of a ModelGeometry into per-bone vertex arrays for a
 * batched mesh. The arm method decides which bones belong to a limb chain, and GlossRig91 uses it
 * as well. Bindings built from these arrays are cached per geometry and cleared with their meshes
 * on resource reload. Rendering itself goes straight to GlossRig91.render.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

// Armament coating on the shared rig: the quads of arm and leg bones are
// repacked into mesh vertices; rendering is delegated to GlossRig91.
@net.minecraftforge.api.distmarker.OnlyIn(net.minecraftforge.api.distmarker.Dist.CLIENT)
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "demoniclegends",
        value = net.minecraftforge.api.distmarker.Dist.CLIENT,
        bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD)
public final class HakiRig82 {
    private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends",
            "textures/effects/armament19823.png");

    /**
     * Per-geometry cache entry holding one vertex array, matrix and normal matrix per bone.
     */
    private static final class Binding {
        final float[][] data;
        final org.joml.Matrix4f[] matrices;
        final org.joml.Matrix3f[] normals;
        final BatchedRigMesh mesh;
        final org.joml.Vector3f normal = new org.joml.Vector3f();

        Binding(ModelGeometry g) {
            data = HakiRig82.vertices(g);
            matrices = new org.joml.Matrix4f[data.length];
            normals = new org.joml.Matrix3f[data.length];
            for (int bone = 0; bone < data.length; bone++) {
                matrices[bone] = new org.joml.Matrix4f();
                normals[bone] = new org.joml.Matrix3f();
            }
            mesh = new BatchedRigMesh(data);
        }
    }

    private static final java.util.Map<ModelGeometry, Binding> CACHE = new java.util.HashMap<>();

    // Each source quad is 23 floats (normal, then four vertices of position
    // and uv); each output vertex is position, uv and the quad normal.
    public static float[][] vertices(ModelGeometry g) {
        float[][] r = new float[g.names.length][];
        for (int i = 0; i < r.length; i++) {
            // Non-limb bones get an empty array, so the result keeps one slot per bone.
            if (!arm(g, i)) {
                r[i] = new float[0];
                continue;
            }
            int n = 0;
            for (float[] t : g.quads[i])
                n += t.length / 23 * 32;
            float[] out = new float[n];
            int w = 0;
            for (float[] t : g.quads[i])
                for (int v = 0; v + 22 < t.length; v += 23) {
                    for (int c = 0; c < 4; c++) {
                        // Vertex c starts past the three normal floats, at five floats per vertex.
                        int p = v + 3 + c * 5;
                        for (int q = 0; q < 5; q++)
                            out[w++] = t[p + q];
                        // The quad's normal is copied after each vertex's position and uv.
                        for (int q = 0; q < 3; q++)
                            out[w++] = t[v + q];
                    }
                }
            r[i] = out;
        }
        return r;
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void reload(
            net.minecraftforge.client.event.RegisterClientReloadListenersEvent e) {
        // Closes every mesh, then empties the cache, so bindings are rebuilt after a reload.
        e.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener) m -> {
            for (Binding b : CACHE.values())
                b.mesh.close();
            CACHE.clear();
        });
    }

    public static void render(Mob mob, ModelGeometry g, ModelPose pose, PoseStack ps,
            MultiBufferSource buffers, int light) {
        GlossRig91.render(mob, g, pose, ps, buffers, light);
    }

    // True when the bone or one of its ancestors is an arm or leg part.
    public static boolean arm(ModelGeometry g, int bone) {
        // Walks up through parents until a negative parent index, for at most 64 steps. A bone
        // named "finger" under "right_hand" returns true through its ancestor.
        for (int j = bone, n = 0; j >= 0 && n < 64; j = g.parents[j], n++)
            if (java.util.Set.of("right_arm", "left_arm", "right_forearm", "left_forearm",
                    "right_hand", "left_hand", "right_leg", "left_leg", "right_shin",
                    "left_shin", "right_foot", "left_foot").contains(g.names[j]))
                return true;
        return false;
    }

    private HakiRig82() {}
}
