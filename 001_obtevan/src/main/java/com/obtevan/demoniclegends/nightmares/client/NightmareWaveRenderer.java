/*
 * Draws an expanding NightmareWave as glow rings that follow the wave's interpolated radius and
 * fade over its final 12 ticks, with nothing drawn past age 52. A water wave stacks its rings
 * upward and adds a circle of slanted strokes rising toward the centre. Other waves keep their
 * rings flat near the ground in a different colour.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.nightmares.NightmareWave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class NightmareWaveRenderer extends EntityRenderer<NightmareWave> {
    public NightmareWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(NightmareWave entity) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(NightmareWave wave, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // Nothing is drawn past age 52, which is also the point where the fade below ends.
        if (wave.age() > 52) return;
        VertexConsumer lines = EffectGeometry.glow(buffers);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        double radius = wave.radius(partialTick);
        // Alpha stays at 190 until 12 ticks remain; for example, at age 46 with no partial tick it
        // is 190 * 6/12 = 95.
        int alpha = (int) (190 * Math.min(1.0F, (52 - wave.age() - partialTick) / 12.0F));
        // Four rings trail each other 1.5 blocks apart inward, clamped at radius 0. Water rings
        // sit at heights 1.2, 2.0, 2.8 and 3.6, while other waves keep all four at 0.15.
        for (int i = 0; i < 4; i++) {
            EffectGeometry.ring(lines, pose, Math.max(0.0D, radius - i * 1.5D),
                    wave.water() ? 1.2D + i * 0.8D : 0.15D, 0.7D,
                    wave.water() ? 100 : 150, wave.water() ? 215 : 80, wave.water() ? 245 : 210, alpha);
        }
        if (wave.water()) {
            // Draws 48 strokes that lean 0.8 inward from the rim. Their tops swing between 1.2 and
            // 4.8, and the sine phase shifts with both index and age, so the crest ripples around
            // the ring.
            for (int i = 0; i < 48; i++) {
                double a1 = Math.PI * 2.0D * i / 48.0D;
                double a2 = a1 + 0.016D;
                double inner = radius - 0.8D;
                double height = 3.0D
                        + Math.sin(i * 1.7D + wave.age() * 0.22D) * 1.8D;
                EffectGeometry.line(lines, pose, EffectGeometry.circle(a1, radius, 0.2D),
                        EffectGeometry.circle(a2, inner, height), 0.55D, 190, 245, 255, alpha);
            }
        }
    }
}
