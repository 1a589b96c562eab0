/*
 * Adapts DavyClientState19519's Draw callback to a game VertexConsumer, turning packed mesh floats
 * into camera-relative vertices under one pose matrix.
 */
package com.obtevan.demoniclegends.davy19519.client;

import com.obtevan.demoniclegends.davy19519.DavyClientState19519;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

public final class DavyRenderSink19519 implements DavyClientState19519.Draw {
    private final VertexConsumer vertices;
    private final Matrix4f matrix;
    private final double cx;
    private final double cy;
    private final double cz;

    public DavyRenderSink19519(VertexConsumer vertices, Matrix4f matrix,
                               double cx, double cy, double cz) {
        this.vertices = vertices;
        this.matrix = matrix;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    @Override
    public void draw(float[] data, int length, double originX, double originY, double originZ) {
        // Steps seven floats per vertex, matching Mesh; length is the float count. Adding the
        // origin back and subtracting the camera keeps the float positions small near the viewer.
        for (int offset = 0; offset < length; offset += 7) {
            // Colors return from 0..1 to 0..255 by truncation, so 1.0 gives 255 and 0.5 gives 127.
            // Every vertex gets the same texture coordinate, overlay, light and upward normal, so
            // only position and color vary.
            vertices.m_252986_(
                    matrix,
                    (float) (data[offset] + originX - cx),
                    (float) (data[offset + 1] + originY - cy),
                    (float) (data[offset + 2] + originZ - cz)
            ).m_6122_(
                    (int) (data[offset + 3] * 255f),
                    (int) (data[offset + 4] * 255f),
                    (int) (data[offset + 5] * 255f),
                    (int) (data[offset + 6] * 255f)
            ).m_7421_(0.5f, 0.5f)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0x00F000F0)
                    .m_5601_(0f, 1f, 0f)
                    .m_5752_();
        }
    }
}
