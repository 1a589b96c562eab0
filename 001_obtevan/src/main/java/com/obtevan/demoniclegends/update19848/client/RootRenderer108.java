/*
 * Draws a root entity as a tapered four-sided tube along the curve from root.point(0) to
 * root.point(1), in 12 straight segments. Points are made relative to the entity's position so the
 * pose stack supplies the world offset. Each segment gets its own perpendicular frame, and each of
 * its four faces is emitted as one textured quad.
 */
package com.obtevan.demoniclegends.update19848.client;

import com.obtevan.demoniclegends.update19848.RootEntity108;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class RootRenderer108 extends EntityRenderer<RootEntity108> {
    private static final ResourceLocation SKIN =
            new ResourceLocation("demoniclegends", "textures/entity/forest_root19848.png");

    public RootRenderer108(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(RootEntity108 entity) {
        return SKIN;
    }

    @Override
    public void m_7392_(RootEntity108 root, float yaw, float partial, PoseStack stack,
                        MultiBufferSource bufferSource, int light) {
        // Draws nothing while m_6084_ is false.
        if (!root.m_6084_()) return;
        VertexConsumer vertices = bufferSource.m_6299_(RenderType.m_110458_(SKIN));
        Vec3 origin = root.m_20182_();
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            // Segment ends sit at parameters i/12 and (i+1)/12, so segment 3 spans 0.25 to about
            // 0.333.
            Vec3 a = root.point(i / (double) segments).m_82546_(origin);
            Vec3 b = root.point((i + 1.0) / segments).m_82546_(origin);
            Vec3 axis = b.m_82546_(a).m_82541_();
            // u is perpendicular to both the segment and world up. When the segment is nearly
            // vertical that cross product is shorter than 0.01, so the x axis is used instead to
            // keep the frame defined; v then completes the frame perpendicular to both.
            Vec3 u = axis.m_82537_(new Vec3(0, 1, 0));
            if (u.m_82553_() < 0.01) u = new Vec3(1, 0, 0);
            u = u.m_82541_();
            Vec3 v = axis.m_82537_(u).m_82541_();
            // Tapers toward the far end: 0.37 at the first segment, 0.26 at segment 6 and about
            // 0.168 at the last, and each segment's far ring is shrunk a further 4%.
            double radius = 0.15 + 0.22 * (1 - i / (double) segments);
            for (int face = 0; face < 4; face++) {
                // Each face spans a quarter turn from angleA to angleB, so the four faces close a
                // square cross-section.
                double angleA = Math.PI * face / 2.0;
                double angleB = Math.PI * (face + 1) / 2.0;
                Vec3 normalA = u.m_82490_(Math.cos(angleA)).m_82549_(v.m_82490_(Math.sin(angleA)));
                Vec3 normalB = u.m_82490_(Math.cos(angleB)).m_82549_(v.m_82490_(Math.sin(angleB)));
                Vec3[] quad = {a.m_82549_(normalA.m_82490_(radius)), a.m_82549_(normalB.m_82490_(radius)),
                        b.m_82549_(normalB.m_82490_(radius * 0.96)), b.m_82549_(normalA.m_82490_(radius * 0.96))};
                // U is 0 on the near ring and 1 on the far ring, and V runs from 0 to 1 across the
                // face. All four vertices share normalA as their normal and are drawn opaque white
                // with the given light.
                for (int v4 = 0; v4 < 4; v4++)
                    vertices.m_252986_(stack.m_85850_().m_252922_(), (float) quad[v4].f_82479_, (float) quad[v4].f_82480_, (float) quad[v4].f_82481_)
                            .m_6122_(255, 255, 255, 255).m_7421_(v4 < 2 ? 0 : 1, v4 == 0 || v4 == 3 ? 0 : 1)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(stack.m_85850_().m_252943_(),
                                    (float) normalA.f_82479_, (float) normalA.f_82480_, (float) normalA.f_82481_).m_5752_();
            }
        }
    }
}
