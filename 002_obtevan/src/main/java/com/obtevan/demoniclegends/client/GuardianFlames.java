/*
 * Draws a ring of 16 moving flame tongues around a GuardianHalo. The ring radius comes from the
 * owner's m_20205_, or is 1.5 when there is no owner. Each tongue runs base to middle to top, and
 * its sway and height follow sine waves over age plus the partial tick. The tongues are drawn as
 * crossed quads into EffectGeometry's solid buffer, and the ring bobs with the same sine offset as
 * the halo's band.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class GuardianFlames {
    public static final int COUNT = 16;

    public static void draw(final GuardianHalo halo, final PoseStack poses, final MultiBufferSource buffers,
            final float partial) {
        // With an owner, radius is 0.75 times m_20205_ but at least 1.2: a value of 4 gives 3, and
        // a value of 1 gives 1.2.
        final float radius = halo.owner() == null ? 1.5f : Math.max(1.2f, halo.owner().m_20205_() * 0.75f);
        final float age = halo.f_19797_ + partial;
        // Tongue height and width grow with radius, clamped to [0.4, 1.4] and [0.09, 0.30]. At
        // radius 1.5 they are 0.63 and 0.105.
        final double height = Math.min(1.4, Math.max(0.4, radius * 0.42));
        final double width = Math.min(0.30, Math.max(0.09, radius * 0.07));
        poses.m_85836_();
        poses.m_85837_(0, Math.sin(age * 0.07) * 0.12, 0);
        final Matrix4f matrix = poses.m_85850_().m_252922_();
        final VertexConsumer out = EffectGeometry.solid(buffers);
        for (int i = 0; i < COUNT; i++) {
            final double angle = (Math.PI * 2 * i) / COUNT;
            final double ox = Math.cos(angle), oz = Math.sin(angle);
            // `wave` ranges from 0.5 to 1.0, and the per-index phases (i × 1.7 here, i × 2.3 in
            // `bend`) keep neighbouring tongues from moving together.
            final double wave = 0.75 + 0.25 * Math.sin(age * 0.31 + i * 1.7);
            final double bend = Math.sin(age * 0.19 + i * 2.3) * height * 0.22;
            final Vec3 base = new Vec3(ox * radius * 0.95, 0.09, oz * radius * 0.95);
            final Vec3 middle = base.m_82520_(-oz * bend, height * 0.52 * wave, ox * bend);
            final Vec3 top = middle.m_82520_(ox * bend * 0.5, height * 0.5 * wave, oz * bend * 0.5);
            // The first pair of ribbons spreads along the tangent (-oz, ox) and the second pair
            // along the radius (ox, oz). The width narrows to 0 at the top, ending each tongue in
            // a point.
            ribbon(out, matrix, base, middle, width, width * 0.55, -oz, ox);
            ribbon(out, matrix, middle, top, width * 0.55, 0, -oz, ox);
            ribbon(out, matrix, base, middle, width * 0.75, width * 0.4, ox, oz);
            ribbon(out, matrix, middle, top, width * 0.4, 0, ox, oz);
        }
        poses.m_85849_();
    }

    /**
     * Builds one quad from `from`, spread by `near` on both sides along (px, pz), to `to`, spread
     * by `far`, in a fixed colour. A `far` of 0 collapses the top edge to a point.
     */
    private static void ribbon(final VertexConsumer out, final Matrix4f matrix, final Vec3 from, final Vec3 to,
            final double near, final double far, final double px, final double pz) {
        EffectGeometry.quad(out, matrix,
                from.m_82520_(-px * near, 0, -pz * near), from.m_82520_(px * near, 0, pz * near),
                to.m_82520_(px * far, 0, pz * far), to.m_82520_(-px * far, 0, -pz * far),
                5, 2, 8, 255);
    }

    private GuardianFlames() {
    }
}
