/*
 * Emits a textured box for a glossy overlay. corners pads the given bounds by 0.0175 on every side
 * and raises the top by the clamped fill fraction. cube then writes six quads in the order given
 * by FACES, with the normals in NORMAL. Each face takes its own sixth of the texture's width.
 */
package com.obtevan.demoniclegends.update19832.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class Gloss91 {
    public static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/effects/armament_gloss19827.png");
    /**
     * Corners 0–3 lie on the min-Z side and 4–7 on the max-Z side, with 0, 1, 4 and 5 at the
     * bottom.
     */
    public static final int[][] FACES = {{0,3,2,1},{5,6,7,4},{4,7,3,0},{1,2,6,5},{4,0,1,5},{3,7,6,2}};
    public static final float[][] NORMAL = {{0,0,-1},{0,0,1},{-1,0,0},{1,0,0},{0,-1,0},{0,1,0}};

    public static float[][] corners(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float fill) {
        float pad = 0.0175F;
        float y0 = minY - pad;
        // With minY 0, maxY 1 and fill 0.5, the bottom is -0.0175 and the top is -0.0175 + 1.035 ×
        // 0.5 = 0.5.
        float y1 = y0 + (maxY + pad - y0) * Math.max(0.0F, Math.min(1.0F, fill));
        return new float[][] {
            {minX - pad, y0, minZ - pad}, {maxX + pad, y0, minZ - pad}, {maxX + pad, y1, minZ - pad}, {minX - pad, y1, minZ - pad},
            {minX - pad, y0, maxZ + pad}, {maxX + pad, y0, maxZ + pad}, {maxX + pad, y1, maxZ + pad}, {minX - pad, y1, maxZ + pad}
        };
    }

    public static void cube(VertexConsumer builder, Matrix4f pose, Matrix3f normal, float x0, float y0, float z0, float x1, float y1, float z1, float fill, int light) {
        // A NaN or infinite coordinate makes the sum non-finite, so nothing is drawn.
        if (fill <= 0.0F || !Float.isFinite(x0 + y0 + z0 + x1 + y1 + z1)) return;
        float[][] v = corners(x0, y0, z0, x1, y1, z1, fill);
        for (int face = 0; face < 6; face++) for (int i = 0; i < 4; i++) {
            float[] p = v[FACES[face][i]];
            int broad = face == 2 || face == 3 ? 2 : 0;
            // Faces 2 and 3 face along X, so u runs along Z between corners 0 and 4; the others
            // run along X between corners 0 and 1.
            float u = (p[broad] - v[0][broad]) / (v[broad == 0 ? 1 : 4][broad] - v[0][broad]);
            float texVertical = face < 4
                    ? 1.0F - (p[1] - (y0 - 0.0175F)) / (y1 - y0 + 0.035F)
                    : (p[2] - v[0][2]) / (v[4][2] - v[0][2]);
            float[] n = NORMAL[face];
            builder.m_252986_(pose, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255)
                    .m_7421_((face + u) / 6.0F, texVertical).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(normal, n[0], n[1], n[2]).m_5752_();
        }
    }

    private Gloss91() {}
}
