/*
 * Draws an animated magic circle for a NightmarePortal using only EffectGeometry glow primitives
 * on a white texture. One radius drives the whole figure: it grows over the first 30 ticks and,
 * once the portal is closing, shrinks over 40 ticks. A filled disc, five stacked rings and
 * rotating spokes are all scaled from that radius.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.nightmares.NightmarePortal;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class NightmarePortalRenderer extends EntityRenderer<NightmarePortal> {
    public NightmarePortalRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(NightmarePortal entity) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(NightmarePortal portal, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // For example, at age 15 with no partial tick the open curve is 0.5, so the full 13-block
        // radius is drawn as 6.5.
        float openCurve = Math.min(1.0F, (portal.age() + partialTick) / 30.0F);
        // Uses closeAge without the partial tick: at closeAge 20 the curve is 0.5, and it reaches
        // 0 at 40 and stays clamped there.
        float closeCurve = portal.closing()
                ? Math.max(0.0F, 1.0F - portal.closeAge() / 40.0F) : 1.0F;
        double radius = 13.0F * (openCurve * closeCurve);
        double spin = (portal.age() + partialTick) * 0.035D;
        VertexConsumer lines = EffectGeometry.glow(buffers);
        int ground = 96;
        // Each of the 96 quads starts and ends at the same centre point, so each is a wedge, and
        // together they fan into a filled disc just below the rings.
        for (int i = 0; i < ground; i++) {
            double a1 = Math.PI * 2.0D * i / ground;
            double a2 = Math.PI * 2.0D * (i + 1) / ground;
            EffectGeometry.quad(lines, pose, new Vec3(0.0D, -0.05D, 0.0D), EffectGeometry.circle(a1, radius, 0.005D),
                    EffectGeometry.circle(a2, radius, 0.005D), new Vec3(0.0D, -0.05D, 0.0D), 8, 2, 14, 255);
        }
        // Rings run from 0.6 to 1.0 of the radius. Each is lifted 0.025 above the last, so the
        // layers never share a height, and its red and blue values rise with the ring index.
        for (int ring = 0; ring < 5; ring++) {
            double scale = 0.6D + ring * 0.1D;
            double y = 0.03D + ring * 0.025D;
            EffectGeometry.ring(lines, pose, radius * scale, y, 0.15D, 105 + ring * 18, 40, 170 + ring * 12, 180);
            // Draws 24 short spokes per ring, each spanning 0.07 radians and reaching slightly
            // outward. Spin adds 0.035 radians per tick, so a full turn takes about 180 ticks.
            for (int i = 0; i < 24; i++) {
                double a1 = spin + Math.PI * 2.0D * i / 24.0D;
                double a2 = a1 + 0.07D;
                EffectGeometry.line(lines, pose, EffectGeometry.circle(a1, radius * (0.75D + ring * 0.055D), 0.09D),
                        EffectGeometry.circle(a2, radius * (0.79D + ring * 0.055D), 0.14D), 0.14D, 185, 100, 240, 200);
            }
        }
    }
}
