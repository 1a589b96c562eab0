/*
 * Draws a gloss overlay over a mob's posed rig as one box per arm or leg bone, each box built from
 * that bone's bounds. A Binding is built lazily for each ModelGeometry and stays cached until the
 * next resource reload, which closes its meshes. Each render call fills the binding's visibility
 * flags and bone matrices. At full coating progress it hands them to the cached BatchedRigMesh;
 * otherwise it draws each visible box with the current progress. The per-bone arrays live in the
 * shared binding, so every mob that uses the same geometry overwrites them on each call.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19827.client.Coating86;
import com.obtevan.demoniclegends.update19832.client.Gloss91;
import com.obtevan.demoniclegends.update19880.Limbs152;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Mob;

// Gloss overlay drawn as one cube per limb bone of the shared rig, batched
// through a cached mesh when fully coated and drawn cube by cube otherwise.
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "demoniclegends",
        value = net.minecraftforge.api.distmarker.Dist.CLIENT,
        bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD)
public final class GlossRig91 {
    /**
     * Per-geometry state: box vertices built once, plus visibility flags and matrices that render
     * overwrites on every call.
     */
    private static final class Binding {
        final float[][] data;
        final org.joml.Matrix4f[] matrices;
        final org.joml.Matrix3f[] normals;
        final boolean[] visible;
        final BatchedRigMesh mesh;
        Binding(ModelGeometry g) {
            // data, visible, matrices and normals all hold one slot per bone, so render indexes
            // every array by bone index.
            data = new float[g.names.length][];
            visible = new boolean[g.names.length];
            matrices = new org.joml.Matrix4f[data.length];
            normals = new org.joml.Matrix3f[data.length];
            for (int bone = 0; bone < data.length; bone++) {
                matrices[bone] = new org.joml.Matrix4f();
                normals[bone] = new org.joml.Matrix3f();
                boolean has = false;
                // A bone counts as having geometry if at least one of its quad arrays is
                // non-empty.
                for (float[] face : g.quads[bone])
                    if (face.length > 0) {
                        has = true;
                        break;
                    }
                // Only bones with quad data inside an arm or leg chain get a
                // cube; every other bone keeps an empty slot and is never drawn.
                data[bone] = !has || !HakiRig82.arm(g, bone)
                        ? new float[0]
                        : vertices(g.bounds, bone * 6);
            }
            mesh = new BatchedRigMesh(data);
        }
    }

    /**
     * Keyed by the geometry object and filled from render. Only the reload listener removes
     * entries.
     */
    private static final java.util.Map<ModelGeometry, Binding> CACHE = new java.util.HashMap<>();

    // Six faces of four vertices each: position, uv and face normal per vertex.
    public static float[] vertices(float[] c, int o) {
        // Bounds are six floats per bone (min x, y, z, then max x, y, z) starting at o, and
        // Binding passes bone * 6.
        float min0 = c[o], min1 = c[o + 1], min2 = c[o + 2];
        float max0 = c[o + 3], max1 = c[o + 4], max2 = c[o + 5];
        float[][] p = Gloss91.corners(min0, min1, min2, max0, max1, max2, 1F);
        // 24 vertices of eight floats each: three for position, two for uv and three for the
        // normal.
        float[] out = new float[192];
        int w = 0;
        for (int face = 0; face < 6; face++)
            for (int corner = 0; corner < 4; corner++) {
                float[] pos = p[Gloss91.FACES[face][corner]];
                // Faces 2 and 3 spread u along z; every other face spreads u along x.
                int axis = face == 2 || face == 3 ? 2 : 0;
                // u is the corner's offset from corner 0, divided by the distance to corner 1 on x
                // or to corner 4 on z.
                float u = (pos[axis] - p[0][axis]) / (p[axis == 0 ? 1 : 4][axis] - p[0][axis]);
                // Faces 0 to 3 map height to v, flipped, with 0.0175 of padding at each end. With
                // min y 0 and max y 1, a corner at y 1 gets 1 - 1.0175 / 1.035 ≈ 0.017, and one at
                // y 0 gets about 0.983. Faces 4 and 5 use z instead.
                float v = face < 4 ? 1 - (pos[1] - (min1 - 0.0175F)) / (max1 - min1 + 0.035F)
                        : (pos[2] - p[0][2]) / (p[4][2] - p[0][2]);
                out[w++] = pos[0];
                out[w++] = pos[1];
                out[w++] = pos[2];
                // Each face gets its own sixth of the texture width: face 3 with u 0.5 lands at
                // 3.5 / 6 ≈ 0.583.
                out[w++] = (face + u) / 6F;
                out[w++] = v;
                for (float n : Gloss91.NORMAL[face])
                    out[w++] = n;
            }
        return out;
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void reload(
            net.minecraftforge.client.event.RegisterClientReloadListenersEvent e) {
        // Closes every cached mesh before emptying the cache, so the next render rebuilds its
        // bindings.
        e.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener) m -> {
            for (Binding b : CACHE.values())
                b.mesh.close();
            CACHE.clear();
        });
    }

    public static void render(Mob mob, ModelGeometry g, ModelPose pose, PoseStack ps,
            MultiBufferSource buffers, int light) {
        // Nothing is drawn unless Haki82.coated holds and mob.m_20145_() is false, or when
        // Coating86.progress is zero or less.
        if (!Haki82.coated(mob) || mob.m_20145_())
            return;
        float a = Coating86.progress(mob);
        if (a <= 0)
            return;
        Binding b = CACHE.computeIfAbsent(g, Binding::new);
        for (int i = 0; i < g.names.length; i++) {
            boolean on = true, selected = false;
            // Walks from the bone up through its parents to a root (negative parent index), for at
            // most 64 steps. An ancestor that Limbs152.excluded names turns the bone off, as does
            // one whose name contains "left" while Limbs152.oneArm holds. Any ancestor that
            // Limbs152.select accepts selects the bone.
            for (int j = i, n = 0; j >= 0 && n < 64; j = g.parents[j], n++) {
                String name = g.names[j];
                if (Limbs152.excluded(name) || Limbs152.oneArm(mob) && name.contains("left"))
                    on = false;
                selected |= Limbs152.select(mob, name);
            }
            // Bones with an empty vertex slot are never visible, whatever the name checks say.
            b.visible[i] = on && selected && b.data[i].length > 0;
            if (b.visible[i]) {
                // The bone matrix is the current pose-stack matrix times the bone's pose matrix,
                // written into the reused slot.
                org.joml.Matrix4f m = b.matrices[i].set(ps.m_85850_().m_252922_()).mul(pose.matrices[i]);
                // A non-finite or singular bone matrix cannot be inverted for
                // the normals, so the whole overlay is skipped this frame.
                if (!m.isFinite() || Math.abs(m.determinant()) < 1.0e-12)
                    return;
                // Normals use the inverse transpose, so they stay perpendicular to surfaces under
                // non-uniform scale.
                b.normals[i].set(m).invert().transpose();
            }
        }

        // The batched mesh is tried only at full progress. Below 1, or if the mesh returns false,
        // each visible bone is drawn as one box through Gloss91.cube with progress a.
        if (a >= 1F && b.mesh.render(Gloss91.TEXTURE, buffers, b.matrices, b.normals, b.visible,
                light, OverlayTexture.f_118083_, false, 1F, 1F, 1F, 1F, true))
            return;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(Gloss91.TEXTURE));
        for (int i = 0; i < g.names.length; i++)
            if (b.visible[i])
                Gloss91.cube(vc, b.matrices[i], b.normals[i], g.bounds[i * 6], g.bounds[i * 6 + 1],
                        g.bounds[i * 6 + 2], g.bounds[i * 6 + 3], g.bounds[i * 6 + 4], g.bounds[i * 6 + 5], a,
                        light);
    }

    private GlossRig91() {}
}
