/*
 * Emits one four-vertex face through the current pose with white opaque colour, the given light
 * and normal, and UVs spanning the whole texture.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class Quad {
    public static void face(PoseStack stack, VertexConsumer builder, int light,
                            float[][] corners, float nx, float ny, float nz) {
        PoseStack.Pose pose = stack.m_85850_();
        // Corner i receives uv[i], so corners must list exactly four x, y, z triples in that
        // matching order.
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            builder.m_252986_(pose.m_252922_(), corners[i][0], corners[i][1], corners[i][2])
                .m_6122_(255, 255, 255, 255).m_7421_(uv[i][0], uv[i][1])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz).m_5752_();
        }
    }
}
