/*
 * Draws 16 flames evenly spaced on a ring whose radius follows the owner's width, animated from
 * the entity's tick count plus the partial tick. Each flame is a bent spine of three points
 * (bottom, middle, top) shaped by a per-flame pulse and swirl. It is drawn as four tapering quads
 * by ribbon, which spreads a segment sideways along a horizontal direction and passes it to
 * EffectGeometry.quad. The pose stack is pushed and popped around the work so the vertical bob
 * affects only these flames.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Ground flames encircling the guardian halo's radius. */
public final class GuardianFlames {
    public static final int COUNT = 16;

    public static void draw(GuardianHalo h, PoseStack poseStack,
                            MultiBufferSource buffers, float partialTick) {
        // With no owner the radius is 1.5. Otherwise it is 0.75 times the owner's width, with a
        // minimum of 1.2; a width of 2.0 gives 1.5.
        float radius = h.owner() == null ? 1.5F : Math.max(1.2F, h.owner().m_20205_() * 0.75F);
        float seconds = h.f_19797_ + partialTick;
        // Height is radius * 0.42 clamped to [0.4, 1.4], and width is radius * 0.07 clamped to
        // [0.09, 0.30]; a radius of 1.5 gives a height of 0.63 and a width of 0.105.
        double height = Math.min(1.4D, Math.max(0.4D, radius * 0.42D));
        double width = Math.min(0.30D, Math.max(0.09D, radius * 0.07D));
        poseStack.m_85836_();
        // Bobs the whole ring up and down by up to 0.12 blocks.
        poseStack.m_85837_(0.0D, Math.sin(seconds * 0.07D) * 0.12D, 0.0D);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer out = EffectGeometry.solid(buffers);
        for (int i = 0; i < COUNT; i++) {
            double angle = i * Math.PI * 2.0D / COUNT;
            double dx = Math.cos(angle), dz = Math.sin(angle);
            // Pulse ranges from 0.5 to 1.0, and the per-index phase offsets keep neighbouring
            // flames from rising in step.
            double pulse = 0.75D + 0.25D * Math.sin(seconds * 0.31D + i * 1.7D);
            double swirl = Math.sin(seconds * 0.19D + i * 2.3D) * height * 0.22D;
            Vec3 bottom = new Vec3(dx * radius * 0.95D, 0.09D, dz * radius * 0.95D);
            // Swirl shifts the middle point along the ring tangent (-dz, dx). The top then moves
            // half as far along the radial direction, which bends the flame.
            Vec3 middle = bottom.m_82520_(-dz * swirl, height * 0.52D * pulse,
                    dx * swirl);
            Vec3 top = middle.m_82520_(dx * swirl * 0.5D, height * 0.50D * pulse,
                    dz * swirl * 0.5D);
            // Two crossed ribbons per flame: one tangent to the ring, one radial.
            ribbon(out, matrix, bottom, middle, width,
                    width * 0.55D, -dz, dx);
            ribbon(out, matrix, middle, top, width * 0.55D,
                    0.0D, -dz, dx);
            ribbon(out, matrix, bottom, middle, width * 0.75D,
                    width * 0.4D, dx, dz);
            ribbon(out, matrix, middle, top, width * 0.4D,
                    0.0D, dx, dz);
        }
        poseStack.m_85849_();
    }

    /**
     * Low corners sit at plus and minus lowWidth along (nx, nz), and high corners at plus and
     * minus highWidth. A highWidth of 0 collapses the top edge to a point, so the upper segments
     * taper to a tip.
     */
    private static void ribbon(VertexConsumer out, Matrix4f matrix,
                               Vec3 low, Vec3 high, double lowWidth,
                               double highWidth, double nx, double nz) {
        EffectGeometry.quad(out, matrix,
                low.m_82520_(-nx * lowWidth, 0.0D, -nz * lowWidth),
                low.m_82520_(nx * lowWidth, 0.0D, nz * lowWidth),
                high.m_82520_(nx * highWidth, 0.0D, nz * highWidth),
                high.m_82520_(-nx * highWidth, 0.0D, -nz * highWidth),
                5, 2, 8, 0xFF);
    }

    private GuardianFlames() {}
}
