/*
 * Draws the MarsMouthBeam as three nested glowing tubes from the entity's position to its
 * endpoint, plus six spiral ribbons around them. It builds side and up vectors from the beam
 * direction and places every vertex as a fraction along the beam plus an offset in that frame.
 * Alpha follows an envelope over 40 units of age.
 */
package com.obtevan.demoniclegends.elders.client;

import com.obtevan.demoniclegends.elders.MarsMouthBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class MarsBeamRenderer extends EntityRenderer<MarsMouthBeam> {
    public MarsBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(MarsMouthBeam entity) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(MarsMouthBeam beam, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 end = beam.endpoint().m_82546_(beam.m_20182_());
        Vec3 direction = end.m_82541_();
        // The reference vector switches from (0,1,0) to (1,0,0) when |f_82480_| of the direction
        // is 0.9 or more.
        Vec3 side = direction.m_82537_(Math.abs(direction.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).m_82541_();
        Vec3 up = direction.m_82537_(side);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer quads = EffectGeometry.glow(buffers);
        float age = beam.age() + partial;
        // The envelope rises to 1 by age 2 and holds there until age 35, then falls to 0 at age
        // 40. For example, age 37.5 gives 0.5.
        float envelope = Math.min(1f, Math.min((age + 1f) / 3f, (40f - age) / 5f));
        int[][] colours = {
                {255, 255, 239, 255}, // hot white-yellow core
                {255, 89, 58, 190},   // solar orange shell
                {163, 20, 116, 95}    // magenta aura
        };
        // The radii are core 0.24, shell 0.55 and aura 1.02. Each radius ripples by ±9%, and the
        // ripple moves along the beam with age through the f0*35 term.
        double[] radii = {0.24, 0.55, 1.02};
        for (int layer = 0; layer < 3; layer++) {
            for (int seg = 0; seg < 20; seg++) {
                double f0 = seg / 20.0;
                double f1 = (seg + 1) / 20.0;
                double radius = radii[layer] * (1.0 + 0.09 * Math.sin(age * 0.6 + f0 * 35.0));
                for (int facet = 0; facet < 12; facet++) {
                    // Twelve facets of π/6 close each ring. Each quad spans the length fractions
                    // f0 to f1.
                    double a0 = facet * Math.PI / 6.0;
                    double a1 = (facet + 1) * Math.PI / 6.0;
                    Vec3 p0 = side.m_82490_(Math.cos(a0) * radius).m_82549_(up.m_82490_(Math.sin(a0) * radius));
                    Vec3 p1 = side.m_82490_(Math.cos(a1) * radius).m_82549_(up.m_82490_(Math.sin(a1) * radius));
                    int[] c = colours[layer];
                    EffectGeometry.quad(quads, m, end.m_82490_(f0).m_82549_(p0), end.m_82490_(f1).m_82549_(p0), end.m_82490_(f1).m_82549_(p1), end.m_82490_(f0).m_82549_(p1), c[0], c[1], c[2], (int) (c[3] * envelope));
                }
            }
        }
        // Six ribbons, π/3 apart, spiral at radius 1.17 just outside the aura. Their phase falls
        // with age, so the spirals appear to travel along the beam.
        for (int ribbon = 0; ribbon < 6; ribbon++) {
            Vec3 last = Vec3.f_82478_;
            for (int i = 1; i <= 28; i++) {
                double f = i / 28.0;
                double phase = f * 30.0 - age * 0.35 + ribbon * Math.PI / 3.0;
                Vec3 p = end.m_82490_(f).m_82549_(side.m_82490_(Math.cos(phase) * 1.17)).m_82549_(up.m_82490_(Math.sin(phase) * 1.17));
                EffectGeometry.line(quads, m, last, p, 0.07, 255, 174, 162, (int) (190 * envelope));
                last = p;
            }
        }
        super.m_7392_(beam, yaw, partial, pose, buffers, light);
    }
}
