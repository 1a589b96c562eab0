/*
 * Geometry helpers shared by the client renderers, all drawing with one white texture: a renderer
 * takes a solid or glow buffer, then builds lines and rings out of quad, which writes four
 * vertices in the order given. circle returns a point on a horizontal circle at height y; ring
 * uses it, and callers use it to build their own paths.
 */
package com.obtevan.demoniclegends.elders.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class EffectGeometry {

    public static final ResourceLocation WHITE = new ResourceLocation(
            "demoniclegends",
            "textures/effects/elder_white.png");

    public static VertexConsumer solid(MultiBufferSource buffers) {
        return buffers.m_6299_(RenderType.m_110458_(WHITE));
    }

    public static VertexConsumer glow(MultiBufferSource buffers) {
        return buffers.m_6299_(RenderType.m_110473_(WHITE));
    }

    public static void quad(VertexConsumer buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int red, int green, int blue, int alpha) {
        vertex(buffer, matrix, a, red, green, blue, alpha);
        vertex(buffer, matrix, b, red, green, blue, alpha);
        vertex(buffer, matrix, c, red, green, blue, alpha);
        vertex(buffer, matrix, d, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Vec3 point, int red, int green, int blue,
            int alpha) {
        // Each vertex samples the texture at its centre (0.5, 0.5) and uses the fixed light value
        // 0xF000F0 and an upward normal, so colour comes from the tint arguments.
        buffer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    public static void line(VertexConsumer buffer, Matrix4f matrix, Vec3 start, Vec3 end, double width,
            int red, int green, int blue, int alpha) {
        // The side axis is the direction crossed with up, or with +X once the direction's |y| is
        // 0.9 or more, because crossing nearly parallel vectors gives a near-zero result. It is
        // then scaled to half the width.
        Vec3 side = end.m_82546_(start).m_82541_().m_82537_(
                Math.abs(end.m_82546_(start).m_82541_().f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0))
                .m_82541_().m_82490_(width / 2.0);
        quad(buffer, matrix, start.m_82549_(side), end.m_82549_(side), end.m_82546_(side), start.m_82546_(side),
                red, green, blue, alpha);
        // A second strip at right angles to the first makes a cross, so the line keeps visible
        // width from more viewing angles than one flat strip.
        Vec3 vertical = end.m_82546_(start).m_82541_().m_82537_(side).m_82541_().m_82490_(width / 2.0);
        quad(buffer, matrix, start.m_82549_(vertical), end.m_82549_(vertical), end.m_82546_(vertical),
                start.m_82546_(vertical), red, green, blue, alpha);
    }

    public static Vec3 circle(double angle, double radius, double y) {
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    public static void ring(VertexConsumer buffer, Matrix4f matrix, double radius, double y, double width,
            int red, int green, int blue, int alpha) {
        // 160 slices of 2π/160 (2.25°) each; each slice is a quad from the inner edge at radius −
        // width/2 to the outer edge at radius + width/2.
        int slices = 160;
        for (int slice = 0; slice < slices; slice++) {
            double theta = Math.PI * 2.0 * slice / slices;
            double next = Math.PI * 2.0 * (slice + 1) / slices;
            quad(buffer, matrix,
                    circle(theta, radius - width / 2.0, y),
                    circle(theta, radius + width / 2.0, y),
                    circle(next, radius + width / 2.0, y),
                    circle(next, radius - width / 2.0, y),
                    red, green, blue, alpha);
        }
    }
}
