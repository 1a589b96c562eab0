/*
 * Places all geometry relative to the beam entity's own position, so the beam spans the vector
 * from the entity to its endpoint. `m_7392_` computes the fade and spin for this frame and passes
 * them to `draw` for the tubes and streaks. It then translates the pose to the endpoint to draw
 * the orb there. `vertex` gives every quad corner the same full-bright lighting, fixed texture
 * coordinate and upward normal.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.RagnirBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

// Draws Ragnir's beam from the entity to its endpoint, with an energy orb at the endpoint,
// fading out over the last five ticks of its forty-tick life.
public final class RagnirBeamRenderer extends EntityRenderer<RagnirBeam> {
    public RagnirBeamRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(RagnirBeam beam) { return EnergyOrbRenderer.TEX; }

    @Override
    public void m_7392_(RagnirBeam beam, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 center = beam.endpoint().m_82546_(beam.m_20182_());
        // For example, age 37 with partial 0.5 gives 2.5 / 5 = 0.5. Any age up to 35 gives at
        // least 1 and is clamped to full strength, and values past forty go negative and are
        // clamped to 0 below.
        float scale = Math.min(1.0F, (40 - beam.f_19797_ - partial) / 5.0F);
        float spin = (beam.f_19797_ + partial) * 0.35F;
        draw(pose, buffers, center, Math.max(0, scale), spin);
        // The push and pop keep the endpoint translation from leaking into the base renderer call.
        pose.m_85836_();
        pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        EnergyOrbRenderer.render(pose, buffers, 52.8F,
                (beam.f_19797_ + partial) * 0.2F, Math.max(0, scale), true);
        pose.m_85849_();
        super.m_7392_(beam, yaw, partial, pose, buffers, light);
    }

    // Three nested 16-sided tubes along delta, outermost first, then six wavy streaks
    // winding around them.
    public static void draw(PoseStack pose, MultiBufferSource buffers, Vec3 delta,
                            float alpha, float spin) {
        // A near-zero span would make normalizing the axis meaningless, so nothing is drawn.
        if (delta.m_82556_() < 0.001) return;
        Vec3 axis = delta.m_82541_();
        // World up is crossed with the axis unless the beam is nearly vertical (|y| of at least
        // 0.9), where X is used instead so the cross product does not collapse.
        Vec3 seed = Math.abs(axis.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = axis.m_82537_(seed).m_82541_();
        // Both vectors are unit length and perpendicular to the axis, so `u` and `v` span the
        // beam's cross-section.
        Vec3 v = axis.m_82537_(u);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(EnergyOrbRenderer.TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int layer = 2; layer >= 0; layer--) {
            // Inner layers are narrower and more opaque.
            double widthLimit = (layer == 0 ? 6 : layer == 1 ? 11 : 16) * 2.2;
            int a = (int) (alpha * (layer == 0 ? 250 : layer == 1 ? 140 : 55));
            for (int i = 0; i < 16; i++) {
                // Steps of π/8 give 16 segments of 22.5 degrees around the ring.
                double a0 = Math.PI * i / 8.0;
                double a1 = Math.PI * (i + 1) / 8.0;
                Vec3 start0 = u.m_82490_(Math.cos(a0) * widthLimit).m_82549_(v.m_82490_(Math.sin(a0) * widthLimit));
                Vec3 start1 = u.m_82490_(Math.cos(a1) * widthLimit).m_82549_(v.m_82490_(Math.sin(a1) * widthLimit));
                vertex(vc, m, start0, layer, a);
                vertex(vc, m, start1, layer, a);
                // Each segment is a quad joining the ring at the entity to the same ring moved by
                // `delta`.
                vertex(vc, m, start1.m_82549_(delta), layer, a);
                vertex(vc, m, start0.m_82549_(delta), layer, a);
            }
        }
        for (int line = 0; line < 6; line++) {
            Vec3 previous = null;
            for (int step = 0; step <= 24; step++) {
                // The six streaks start 60 degrees apart and wobble by up to 0.45 radians as
                // `step` advances and `spin` shifts the pattern.
                double limitA = Math.PI * line / 3 + Math.sin(step * 2.4 + spin) * 0.45;
                // The radius swings between 33.44 and 37.84, around the outer tube's 35.2.
                double distance = 35.64 + Math.sin(step * 3.7 + spin * 2) * 2.2;
                Vec3 point = delta.m_82490_(step / 24.0)
                        .m_82549_(u.m_82490_(Math.cos(limitA) * distance))
                        .m_82549_(v.m_82490_(Math.sin(limitA) * distance));
                if (previous != null) {
                    // Each of the 24 segments is a flat quad 0.24 wide along `u`, drawn in the
                    // inner layer's colour at full scaled opacity.
                    Vec3 offset = u.m_82490_(0.12);
                    vertex(vc, m, previous.m_82546_(offset), 0, (int) (alpha * 255));
                    vertex(vc, m, previous.m_82549_(offset), 0, (int) (alpha * 255));
                    vertex(vc, m, point.m_82549_(offset), 0, (int) (alpha * 255));
                    vertex(vc, m, point.m_82546_(offset), 0, (int) (alpha * 255));
                }
                previous = point;
            }
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, int layer, int alpha) {
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
          .m_6122_(layer == 0 ? 225 : 70, layer == 0 ? 245 : 150, 255, alpha)
          .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
          .m_5601_(0, 1, 0).m_5752_();
    }
}
