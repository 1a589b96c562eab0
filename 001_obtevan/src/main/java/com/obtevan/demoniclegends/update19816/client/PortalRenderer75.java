/*
 * Draws a NightmarePortal as a flat glowing disc with a spinning ring of marks. Each frame it
 * derives an open/close factor from the portal's age, picks a mesh detail level from its distance
 * to the camera, scales the disc by that factor and draws both meshes through FxDraw75 into the
 * glow buffer.
 */
package com.obtevan.demoniclegends.update19816.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.nightmares.NightmarePortal;
import com.obtevan.demoniclegends.update19816.FxMesh75;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class PortalRenderer75 extends EntityRenderer<NightmarePortal> {
    /**
     * Meshes are built once at class load and shared by every portal; FxMesh75.detail must return
     * 0 to 2 to index these arrays.
     */
    private static final FxMesh75.Mesh[] BASE = new FxMesh75.Mesh[]{FxMesh75.portal(48), FxMesh75.portal(32), FxMesh75.portal(20)};
    private static final FxMesh75.Mesh[] MARKS = new FxMesh75.Mesh[]{FxMesh75.portalMarks(12), FxMesh75.portalMarks(8), FxMesh75.portalMarks(6)};

    public PortalRenderer75(EntityRendererProvider.Context c) {
        super(c);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(NightmarePortal portal) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(NightmarePortal portal, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        // Opening grows with partial ticks: at age 15 and pt 0 the factor is 0.5, and from age 30
        // on it stays 1.
        float open = Math.min(1.0F, ((float)portal.age() + pt) / 30.0F);
        // apertura in 30 tick, chiusura in 40 tick
        float amount = open * (portal.closing() ? Math.max(0.0F, 1.0F - (float)portal.closeAge() / 40.0F) : 1.0F);
        // Nothing is drawn below this threshold, which includes a portal that has spent 40 ticks
        // closing.
        if (amount >= 0.001F) {
            double distance = portal.m_20182_().m_82557_(Minecraft.m_91087_().m_91290_().f_114358_.m_90583_());
            int level = FxMesh75.detail(distance);
            pose.m_85836_();
            pose.m_85837_(0.0, 0.025, 0.0);
            pose.m_85841_(13.0F * amount, 1.0F, 13.0F * amount);
            VertexConsumer buffer2 = EffectGeometry.glow(buffer);
            FxDraw75.draw(BASE[level], pose, buffer2, 1.0F);
            // The base disc is drawn before this rotation, so only the marks spin, by 0.7 per tick
            // of age.
            pose.m_252781_(Axis.f_252436_.m_252977_(((float)portal.age() + pt) * 0.7F));
            FxDraw75.draw(MARKS[level], pose, buffer2, 1.0F);
            pose.m_85849_();
        }
    }
}
