/*
 * Picks client-side meshes and model ids for a cerberus-type legend by how far it is from the
 * camera entity. head wraps a float array in a BatchedRigMesh, caches it by array identity and
 * renders it with the pose from ps. model chooses between three model ids by distance. flying
 * swaps in a head mesh that is loaded once from a bundled resource when the visitor is far. The
 * static pose, normal and visibility arrays are shared and overwritten on every head call.
 */
package com.obtevan.demoniclegends.update19522.client;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class CerberusMeshes19522 {
    /**
     * Keyed by identity, so two arrays with equal contents still build two separate meshes;
     * entries are never removed.
     */
    private static final Map<float[], BatchedRigMesh> CACHE = new IdentityHashMap<>();
    private static final Matrix4f[] POSE = {new Matrix4f()};
    private static final Matrix3f[] NORMAL = {new Matrix3f()};
    private static final boolean[] SHOW = {true};
    private static float[] flying;

    public static boolean head(float[] data, ResourceLocation tex, PoseStack ps,
                               MultiBufferSource bufs, int light) {
        BatchedRigMesh mesh = CACHE.computeIfAbsent(data, array -> new BatchedRigMesh(new float[][]{array}));
        // Copies the matrices from ps into the shared single-element arrays that render receives.
        POSE[0].set(ps.m_85850_().m_252922_());
        NORMAL[0].set(ps.m_85850_().m_252943_());
        return mesh.render(tex, bufs, POSE, NORMAL, SHOW, light, OverlayTexture.f_118083_, false,
            1F, 1F, 1F, 1F, false);
    }

    public static String model(LegendEntity legend) {
        String base = legend.modelId();
        if (!base.equals("cerberus")) return base;
        Entity viewer = Minecraft.m_91087_().m_91288_();
        double distance = viewer == null ? 0D : legend.m_20280_(viewer);
        // The far threshold is checked first: a value of 2000 gives the far id and 500 the near
        // id. A value of 144 or less keeps the base id, and so does a missing viewer, which counts
        // as 0.
        if (distance > 1024D) return "cerberus_far19826";
        return distance > 144D ? "cerberus_near19826" : base;
    }

    public static float[] flying(float[] near, Entity visitor) {
        Entity viewer = Minecraft.m_91087_().m_91288_();
        if (viewer == null || visitor.m_20280_(viewer) <= 144D) return near;
        // After one successful load the same array is returned on every later far call; a failed
        // load leaves flying null, so the next call tries again.
        if (flying != null) return flying;
        // Lazily load the distant head mesh once and cache it
        try (var in = new DataInputStream(Objects.requireNonNull(
            CerberusMeshes19522.class.getResourceAsStream("/assets/demoniclegends/models/entity/cerberus_scramble_head19826.mesh")))) {
            int count = in.readInt();
            // The float count must be a positive multiple of 32 no larger than one million; for
            // example 64 passes while 0 or 48 is rejected.
            if (count < 32 || count > 1_000_000 || count % 32 != 0) throw new IOException("Head LOD bounds");
            float[] projected = new float[count];
            for (int i = 0; i < projected.length; i++) {
                projected[i] = in.readFloat();
                if (!Float.isFinite(projected[i])) throw new IOException("Head LOD finite");
            }
            flying = projected;
            return flying;
        } catch (IOException failed) {
            throw new IllegalStateException("Head LOD", failed);
        }
    }

    private CerberusMeshes19522() {}
}
