/*
 * Draws a ShadowSwordEntity as coloured boxes running from its source point along its direction: a
 * shaft, a blade, five narrowing prongs and a crossguard. Length comes from extension and alpha
 * from opacity. Alpha picks an opaque or translucent render type. Every box goes through box,
 * which writes six faces with fixed normals and a fixed light value.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ShadowSwordEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class ShadowSwordRenderer extends EntityRenderer<ShadowSwordEntity> {
    private static final ResourceLocation TEX = new ResourceLocation(
            "neronaimu", "textures/entity/shadow_sword.png");

    public ShadowSwordRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(ShadowSwordEntity entity) {
        return TEX;
    }

    @Override
    public boolean m_5523_(ShadowSwordEntity shadow, Frustum f,
            double x, double y, double z) {
        return f.m_113029_(shadow.m_6921_());
    }

    @Override
    public void m_7392_(ShadowSwordEntity e, float yaw, float pt, PoseStack p,
            MultiBufferSource bufs, int light) {
        float length = e.extension(pt);
        // Below .03 of extension nothing is drawn.
        if (length < .03) return;
        Vec3 source = e.sourcePosition(pt);
        Vec3 ePos = new Vec3(e.f_19854_ + (e.m_20185_() - e.f_19854_) * pt,
                e.f_19855_ + (e.m_20186_() - e.f_19855_) * pt,
                e.f_19856_ + (e.m_20189_() - e.f_19856_) * pt);
        Vec3 dir = e.direction(pt);
        p.m_85836_();
        // Offsetting by source minus the interpolated entity position builds the geometry from the
        // source point.
        p.m_85837_(source.f_82479_ - ePos.f_82479_,
                source.f_82480_ - ePos.f_82480_,
                source.f_82481_ - ePos.f_82481_);
        // The first turn uses atan2 of dir's horizontal components, and the second tilts by its
        // vertical part against the horizontal length. Together they point local +z along dir.
        p.m_252781_(Axis.f_252436_.m_252977_((float)
                Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_))));
        p.m_252781_(Axis.f_252529_.m_252977_((float)
                -Math.toDegrees(Math.atan2(dir.f_82480_, Math.hypot(dir.f_82479_, dir.f_82481_)))));
        int alpha = Math.round(255f * e.opacity(pt));
        // Only full opacity uses the opaque type.
        RenderType type = alpha == 255 ? RenderType.m_110458_(TEX) : RenderType.m_110473_(TEX);
        VertexConsumer c = bufs.m_6299_(type);
        // The head is the last 12 units at most, and the tail is the rest. With length 20, tail =
        // 8: the shaft spans 0..8, the blade 8..17.36, and five prongs of 0.528 each reach 20
        // while narrowing from 1.3 to 0.26.
        float stem = Math.min(12f, length), head = stem;
        float tail = length - stem;
        box(c, p, -.35f, -.18f, 0, .35f, .18f, Math.max(.05f, tail), alpha, 17, 12, 25);
        box(c, p, -1.3f, -.3f, tail, 1.3f, .3f, length - head * .22f, alpha, 25, 17, 34);
        int prongs = 5;
        for (int i = 0; i < prongs; i++) {
            float a = tail + head * .78f + head * .22f * i / prongs;
            float b = tail + head * .78f + head * .22f * (i + 1) / prongs;
            float w = 1.3f * (1 - i / (float) prongs);
            box(c, p, -w, -.3f, a, w, .3f, b, alpha, 25, 17, 34);
        }
        // The crossguard spans 0.16 either side of the tail end, clamped to [0, length].
        float cross = Math.max(0, tail - .16f), srcEnd = Math.min(length, tail + .16f);
        box(c, p, -1.5f, -.35f, cross, 1.5f, .35f, srcEnd, alpha, 55, 35, 78);
        p.m_85849_();
        super.m_7392_(e, yaw, pt, p, bufs, light);
    }

    private static void box(VertexConsumer c, PoseStack p, float x1, float y1, float z1,
            float x2, float y2, float z2, int alpha, int r, int g, int b) {
        // The eight corners of the box are listed with index bits giving x, then y, then z.
        float[][] v = {
                {x1, y1, z1}, {x2, y1, z1}, {x2, y2, z1}, {x1, y2, z1},
                {x1, y1, z2}, {x2, y1, z2}, {x2, y2, z2}, {x1, y2, z2}};
        int[][] faces = {
                {0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3},
                {1, 2, 6, 5}, {0, 1, 5, 4}, {3, 7, 6, 2}};
        float[][] normals = {
                {0, 0, -1}, {0, 0, 1}, {-1, 0, 0},
                {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
        // Each face gets UVs (0,0), (1,0), (1,1), (0,1) and its outward normal.
        for (int i = 0; i < faces.length; i++)
            for (int j = 0; j < 4; j++) {
                float[] q = v[faces[i][j]];
                float[] n = normals[i];
                c.m_252986_(p.m_85850_().m_252922_(), q[0], q[1], q[2])
                        .m_6122_(r, g, b, alpha).m_7421_(j == 1 || j == 2 ? 1 : 0, j >= 2 ? 1 : 0)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(p.m_85850_().m_252943_(), n[0], n[1], n[2]).m_5752_();
            }
    }

    private record Vertex(float x, float y, float z, float u, float v) {}
}
