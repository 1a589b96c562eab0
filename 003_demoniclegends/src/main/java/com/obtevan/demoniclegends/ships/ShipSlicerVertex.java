/*
 * Adapts scene vertices to a Minecraft VertexConsumer by transforming each one with the pose
 * matrix and converting alpha to 0–255; 0.5 truncates to 127. Texture coordinate, overlay, light
 * and normal are fixed.
 */
package com.obtevan.demoniclegends.ships;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

public final class ShipSlicerVertex implements ShipSlicerScene.Sink {
    private final VertexConsumer out;
    private final Matrix4f matrix;

    public ShipSlicerVertex(VertexConsumer out, Matrix4f matrix) {
        this.out = out;
        this.matrix = matrix;
    }

    @Override
    public void vertex(float x, float y, float z, int r, int g, int b, float a) {
        out.m_252986_(matrix, x, y, z).m_6122_(r, g, b, (int) (a * 255)).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
    }
}
