/*
 * Draws the demonic orb projectile from one of two .wgb geometries that ImuGeometry parses once,
 * in the constructor. The omen ball model and texture are chosen when the entity reports isOmen,
 * and the demonic orb pair otherwise. When drawing, the pose is rotated and uniformly scaled,
 * every bone's quads are emitted with fixed colour, overlay and light values, and then the
 * superclass method is called.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.DemonicOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class DemonicOrbRenderer extends EntityRenderer<DemonicOrbEntity> {
    private static final ResourceLocation TEX = new ResourceLocation("neronaimu", "textures/entity/demonic_orb.png");
    private final ImuGeometry geometry;
    private final ImuGeometry omenGeometry;

    public DemonicOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.35F;
        // If either model fails to open or parse, construction aborts with IllegalStateException,
        // so no renderer exists with only one model loaded.
        try {
            geometry = ImuGeometry.read(Minecraft.m_91087_().m_91098_()
                    .m_215593_(new ResourceLocation("neronaimu", "models/entity/demonic_orb.wgb"))
                    .m_215507_());
            omenGeometry = ImuGeometry.read(Minecraft.m_91087_().m_91098_()
                    .m_215593_(new ResourceLocation("neronaimu", "models/entity/omen_ball.wgb")).m_215507_());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load demonic projectile", e);
        }
    }

    private static final ResourceLocation OMEN_TEX = new ResourceLocation("neronaimu",
            "textures/entity/omen_ball.png");

    @Override
    public ResourceLocation m_5478_(DemonicOrbEntity e) {
        // The drawing method below passes this result to RenderType, so the texture and geometry
        // are both chosen by isOmen and must stay in step.
        return e.isOmen() ? OMEN_TEX : TEX;
    }

    @Override
    public void m_7392_(DemonicOrbEntity e, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partial, e.f_19859_, e.m_146908_())));
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial, e.f_19860_, e.m_146909_())));
        // One factor is applied to all three axes: the time-dependent term is scaled by 0.025
        // around 1, then multiplied by the entity's renderScale.
        float pulse = (1.0F + 0.025F * Mth.m_14031_((e.f_19797_ + partial) * 0.65F)) * e.renderScale();
        pose.m_85841_(pulse, pulse, pulse);
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(m_5478_(e)));
        // Every bone is drawn in the same pose; its parent index and x, y, z offset are not
        // applied here.
        for (ImuGeometry.Bone b : (e.isOmen() ? omenGeometry : geometry).bones) {
            float[] v = b.vertices();
            // each vertex: x, y, z, u, v, nx, ny, nz; drawn full-bright
            for (int i = 0; i < v.length; i += 8)
                out.m_252986_(pose.m_85850_().m_252922_(), v[i], v[i + 1], v[i + 2]).m_6122_(255, 255, 255, 255).m_7421_(v[i + 3], v[i + 4])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(pose.m_85850_().m_252943_(), v[i + 5], v[i + 6], v[i + 7]).m_5752_();
        }
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }
}
