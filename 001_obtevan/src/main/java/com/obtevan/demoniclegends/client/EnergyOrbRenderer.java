/*
 * Provides static drawing routines for glowing orbs. A unit sphere mesh of 12 latitude bands by 24
 * longitude segments is built once in the static initializer and scaled per call. render and
 * lightningCharge each layer spheres with three tilted, wavy rings turned by the spin argument.
 * Every vertex goes through vertex, which gives it a fixed texture coordinate, light value and
 * normal, so the look comes only from vertex colour and alpha.
 */
package com.obtevan.demoniclegends.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class EnergyOrbRenderer {
    public static final ResourceLocation TEX = new ResourceLocation("demoniclegends", "textures/entity/blast.png");
    /**
     * Holds 288 quads, each with four xyz corners on a sphere of radius 1. sphere scales them on
     * output, so the array is shared and is not written after class loading.
     */
    private static final float[][][] SPHERE = new float[12 * 24][4][3];

    static {
        int face = 0;
        for (int band = 0; band < 12; band++) {
            for (int segment = 0; segment < 24; segment++) {
                double v0 = band * Math.PI / 12;
                double v1 = (band + 1) * Math.PI / 12;
                double u0 = segment * Math.PI * 2 / 24;
                double u1 = (segment + 1) * Math.PI * 2 / 24;
                // band sets the polar angle from +Y (y = cos v) and segment sets the azimuth, so
                // band 0 touches the top pole. For band 0, segment 0, the first two corners are
                // (0, 1, 0) and (sin(PI/12), cos(PI/12), 0).
                double[][] coords = {{v0, u0}, {v1, u0}, {v1, u1}, {v0, u1}};
                for (int v = 0; v < 4; v++) {
                    SPHERE[face][v][0] = (float) (Math.sin(coords[v][0]) * Math.cos(coords[v][1]));
                    SPHERE[face][v][1] = (float) Math.cos(coords[v][0]);
                    SPHERE[face][v][2] = (float) (Math.sin(coords[v][0]) * Math.sin(coords[v][1]));
                }
                face++;
            }
        }
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, float radius, float spin, float alpha, boolean red) {
        VertexConsumer core = buffers.m_6299_(RenderType.m_110458_(TEX));
        sphere(core, pose.m_85850_().m_252922_(), radius, red ? 205 : 4, red ? 190 : 1, red ? 230 : 8, 255);
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110473_(TEX));
        // The alpha argument scales ring opacity and glow opacity; for example, 1.0 gives 145 for
        // the rings and 38 for the glow shell drawn just outside the core.
        int outer = (int) (alpha * 145);
        sphere(glow, pose.m_85850_().m_252922_(), radius * 1.035F, 77, 7, 120, (int) (alpha * 38));
        for (int ring = 0; ring < 3; ring++) {
            // Push and pop bracket each ring, so its two rotations do not pile onto the next ring
            // or leak into the caller's pose.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252961_(spin + ring * 1.7F));
            pose.m_252781_(Axis.f_252529_.m_252961_(ring * 1.05F));
            for (int i = 0; i < 48; i++) {
                double a = i * Math.PI * 2 / 48;
                double b = (i + 1) * Math.PI * 2 / 48;
                // The ring radius wobbles between 0.98 and 1.16 times radius around the circle,
                // and the wobble shifts as spin changes. The half-width w stays at 3.5% of radius.
                float r = radius * (1.07F + (float) Math.sin(i * 2.7 + spin * 4.0F) * 0.09F);
                float w = radius * 0.035F;
                vertex(glow, pose.m_85850_().m_252922_(), (float) Math.cos(a) * (r - w), (float) Math.sin(a) * (r - w), 0, 135, 36, 215, outer);
                vertex(glow, pose.m_85850_().m_252922_(), (float) Math.cos(a) * (r + w), (float) Math.sin(a) * (r + w), 0, 135, 36, 215, outer);
                vertex(glow, pose.m_85850_().m_252922_(), (float) Math.cos(b) * (r + w), (float) Math.sin(b) * (r + w), 0, 135, 36, 215, outer);
                vertex(glow, pose.m_85850_().m_252922_(), (float) Math.cos(b) * (r - w), (float) Math.sin(b) * (r - w), 0, 135, 36, 215, outer);
            }
            pose.m_85849_();
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, int r, int g, int b, int alpha) {
        consumer.m_252986_(pose, x, y, z).m_6122_(r, g, b, alpha).m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 0, 1).m_5752_();
    }

    public static void lightningCharge(PoseStack pose, MultiBufferSource buffers, float scale, float spin) {
        // The radius grows with the square of scale. For example, 0 gives 0.77, 0.5 gives about
        // 7.18, and 1 gives 26.4.
        float radius = 0.77F + 25.63F * scale * scale;
        VertexConsumer core = buffers.m_6299_(RenderType.m_110473_(TEX));
        sphere(core, pose.m_85850_().m_252922_(), radius, 210, 235, 255, 210);
        sphere(core, pose.m_85850_().m_252922_(), radius * 1.2F, 50, 140, 255, 65);
        for (int ring = 0; ring < 3; ring++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252961_(spin + ring * 1.7F));
            pose.m_252781_(Axis.f_252529_.m_252961_(ring * 1.05F));
            for (int i = 0; i < 32; i++) {
                // Here 32 steps of PI/16 close the circle. The band half-width w is a fixed 0.08
                // instead of scaling with radius, so rings look thinner on large charges.
                double a = i * Math.PI / 16, b = (i + 1) * Math.PI / 16;
                float r = radius * (1.35F + (float) Math.sin(i * 2.7 + spin) * 0.15F), w = 0.08F;
                vertex(core, pose.m_85850_().m_252922_(), (float) Math.cos(a) * (r - w), (float) Math.sin(a) * (r - w), 0, 225, 245, 255, 240);
                vertex(core, pose.m_85850_().m_252922_(), (float) Math.cos(a) * (r + w), (float) Math.sin(a) * (r + w), 0, 225, 245, 255, 240);
                vertex(core, pose.m_85850_().m_252922_(), (float) Math.cos(b) * (r + w), (float) Math.sin(b) * (r + w), 0, 225, 245, 255, 240);
                vertex(core, pose.m_85850_().m_252922_(), (float) Math.cos(b) * (r - w), (float) Math.sin(b) * (r - w), 0, 225, 245, 255, 240);
            }
            pose.m_85849_();
        }
    }

    /**
     * Each call emits all 288 quads, which is 1152 vertices, in one colour and alpha.
     */
    private static void sphere(VertexConsumer consumer, Matrix4f pose, float radius, int r, int g, int b, int alpha) {
        for (float[][] coords : SPHERE) {
            for (float[] coord : coords) vertex(consumer, pose,
                    coord[0] * radius, coord[1] * radius, coord[2] * radius, r, g, b, alpha);
        }
    }

}
