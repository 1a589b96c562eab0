/*
 * Renders a WindTornado as a spinning glowing funnel with flickering bolts. An envelope factor
 * scales its radius and height, a distance-based detail level picks the body mesh and the bolt
 * count, and a tick-driven index cycles through precomputed bolt meshes. Body and bolts share one
 * pose, so the bolts grow and spin with the funnel.
 */
package com.obtevan.demoniclegends.update19816.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.era1970.WindTornado;
import com.obtevan.demoniclegends.update19816.FxMesh75;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class TornadoRenderer75 extends EntityRenderer<WindTornado> {
    private static final FxMesh75.Mesh[] BODY = new FxMesh75.Mesh[]{FxMesh75.tornado(10, 16), FxMesh75.tornado(8, 12), FxMesh75.tornado(6, 8)};
    private static final FxMesh75.Mesh[] BOLTS = new FxMesh75.Mesh[24];

    public TornadoRenderer75(EntityRendererProvider.Context c) {
        super(c);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(WindTornado tornado) {
        return EffectGeometry.WHITE;
    }

    @Override
    public boolean m_5523_(WindTornado tornado, Frustum frustum, double x, double y, double z) {
        // Culling tests the tornado's visual bounds rather than the default box, so a funnel
        // larger than its hitbox stays drawn while on screen.
        return frustum.m_113029_(tornado.visualBounds());
    }

    @Override
    public void m_7392_(WindTornado tornado, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        float amount = tornado.envelope(pt);
        if (!(amount < 0.001F)) {
            double distance = tornado.m_20182_().m_82557_(Minecraft.m_91087_().m_91290_().f_114358_.m_90583_());
            int level = FxMesh75.detail(distance);
            pose.m_85836_();
            pose.m_85841_((float)tornado.radius() * amount, (float)tornado.height() * amount, (float)tornado.radius() * amount);
            pose.m_252781_(Axis.f_252436_.m_252977_(((float)tornado.f_19797_ + pt) * 8.0F));
            VertexConsumer consumer = EffectGeometry.glow(buffer);
            // Body alpha reaches full at amount 0.625, and at 0.5 it is 0.8; the bolts below use
            // amount unchanged.
            FxDraw75.draw(BODY[level], pose, consumer, Math.min(1.0F, amount * 1.6F));
            // 8 gruppi di 3 fulmini, si cambia gruppo ogni 4 tick
            int set = Math.floorMod(tornado.f_19797_ / 4, 8);
            // The coarsest level draws a single bolt; otherwise three bolts during lightning and
            // two without.
            int count = level == 2 ? 1 : (tornado.lightning() ? 3 : 2);

            for(int i = 0; i < count; ++i) {
                FxDraw75.draw(BOLTS[set * 3 + i], pose, consumer, amount);
            }

            pose.m_85849_();
        }
    }

    static {
        for(int i = 0; i < BOLTS.length; ++i) {
            BOLTS[i] = FxMesh75.bolt(i);
        }

    }
}
