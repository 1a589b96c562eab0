/*
 * Draws a ConquerorWave as a flat ring at the wave's current radius, with 24 jagged dark-and-red
 * arms running from the centre out to that radius, all faded out by the wave's age. Everything is
 * built in entity-local coordinates through EffectGeometry's glow buffer.
 */
package com.obtevan.demoniclegends.elders.client;

import com.obtevan.demoniclegends.elders.ConquerorWave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ConquerorRenderer extends EntityRenderer<ConquerorWave> {

    public ConquerorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ConquerorWave entity) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(ConquerorWave entity, float yaw, float partialTicks, PoseStack pose,
            MultiBufferSource buffers, int packedLight) {
        float radius = entity.radius(partialTicks);
        // Opacity stays full until age + partialTicks reaches 32, then fades linearly: 0.5 at 37
        // and 0 at 42.
        float alpha = Math.min(1.0F, (42 - entity.age() - partialTicks) / 10.0F);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer glow = EffectGeometry.glow(buffers);

        EffectGeometry.ring(glow, matrix, radius, 0.0, 0.4, 255, 240, 242, (int) (150.0F * alpha));
        for (int arm = 0; arm < 24; arm++) {
            // 24 arms spaced π/12 (15°) apart cover the full circle; the sine term makes each one
            // wobble by up to 0.06 rad as age changes.
            double theta = arm * Math.PI / 12.0 + Math.sin(entity.age() / 3.0 + arm) * 0.06;
            Vec3 previous = Vec3.f_82478_;
            // Nine points per arm at radius × segment/9, so point 9 sits on the ring; the first
            // stroke starts from previous's initial value.
            for (int segment = 1; segment < 10; segment++) {
                Vec3 point = EffectGeometry.circle(
                        theta + Math.sin(segment * 3.7 + arm + entity.age() * 0.65) * 0.05,
                        radius * (segment / 9.0),
                        Math.sin(segment * 2.3 + arm) * radius * 0.035);
                // Each step is drawn twice: a wide 0.30 dark stroke, then a thin 0.065 red stroke
                // over it.
                EffectGeometry.line(glow, matrix, previous, point, 0.30, 4, 0, 8, (int) (255.0F * alpha));
                EffectGeometry.line(glow, matrix, previous, point, 0.065, 214, 14, 45, (int) (235.0F * alpha));
                // Points 3, 6 and 9 get a spur that rises 0.08 × radius and points 0.5 rad off the
                // arm's angle.
                if (segment % 3 == 0) {
                    EffectGeometry.line(glow, matrix, point, point.m_82520_(Math.cos(theta + 0.5) * radius * 0.11,
                            radius * 0.08, Math.sin(theta + 0.5) * radius * 0.11), 0.18, 2, 0, 5, (int) (240.0F * alpha));
                }
                previous = point;
            }
        }
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }
}
