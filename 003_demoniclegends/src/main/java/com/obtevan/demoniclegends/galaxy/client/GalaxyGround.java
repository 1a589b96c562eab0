/*
 * Draws a galaxy burst by passing a sink to `GalaxyBurst.emit`, which writes its quads and bolts
 * straight into a vertex buffer. Each bolt becomes three stacked ribbons turned toward the camera.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.obtevan.demoniclegends.galaxy.GalaxyBurst;
import com.obtevan.demoniclegends.galaxy.GalaxyScene;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class GalaxyGround {
    /**
     * The camera must be given relative to the same origin as the matrix, so that each bolt faces
     * the viewer.
     */
    static void draw(GalaxyBurst burst, float age, float power, boolean major, VertexConsumer out, Matrix4f matrix, Vec3 camera) {
        burst.emit(age, power, major, new GalaxyBurst.Sink() {
            @Override public void quad(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float a, int r, int g, int b) {
                // Vertices go out in the given a, b, c, d order, so the emitter sets the winding.
                vertex(out, matrix, ax, ay, az, a, r, g, b); vertex(out, matrix, bx, by, bz, a, r, g, b); vertex(out, matrix, cx, cy, cz, a, r, g, b); vertex(out, matrix, dx, dy, dz, a, r, g, b);
            }
            @Override public void bolt(float x0, float y0, float z0, float x1, float y1, float z1, float radius, float a) {
                double mx = (x0 + x1) * .5D, my = (y0 + y1) * .5D, mz = (z0 + z1) * .5D;
                // Unit vector from the bolt's midpoint toward the camera; the length is floored so
                // a camera at the midpoint does not divide by zero.
                double ux = camera.f_82479_ - mx, uy = camera.f_82480_ - my, uz = camera.f_82481_ - mz, length = Math.max(1.0E-7D, Math.sqrt(ux * ux + uy * uy + uz * uz)); ux /= length; uy /= length; uz /= length;
                // The cross product of the segment and the view vector gives a sideways axis that
                // faces the camera. When they are parallel, it falls back to the x axis.
                double sx = x1 - x0, sy = y1 - y0, sz = z1 - z0; double ox = sy * uz - sz * uy, oy = sz * ux - sx * uz, oz = sx * uy - sy * ux; length = Math.sqrt(ox * ox + oy * oy + oz * oz); if (length < 1.0E-7D) { ox = 1D; oy = 0D; oz = 0D; length = 1D; } ox /= length; oy /= length; oz /= length;
                // Three layers: a wide glow at 1.7 times the radius, a middle band at 0.9 and a
                // core at 0.24. Each layer is pushed 0.004 further toward the camera so the inner
                // ones draw in front.
                for (int i = 0; i < 3; i++) { float sc = radius * (i == 0 ? 3.4F : i == 1 ? 1.8F : .48F) * .5F, rx = (float)ox * sc, ry = (float)oy * sc, rz = (float)oz * sc, off = i * .004F, front = (float)ux * off, frontY = (float)uy * off, frontZ = (float)uz * off;
                    // The core is drawn at full alpha and the outer two at 85 percent, with
                    // colours getting brighter from the glow to the core.
                    quad(x0 - rx + front, y0 - ry + frontY, z0 - rz + frontZ, x1 - rx + front, y1 - ry + frontY, z1 - rz + frontZ, x1 + rx + front, y1 + ry + frontY, z1 + rz + frontZ, x0 + rx + front, y0 + ry + frontY, z0 + rz + frontZ, a * (i == 2 ? 1F : .85F), i == 0 ? 7 : 255, i == 0 ? 0 : i == 1 ? 8 : 113, i == 0 ? 9 : i == 1 ? 32 : 120); }
            }
        });
    }
    /**
     * Every vertex uses the texture's centre UV and full-bright light, so only the vertex colour
     * shapes the burst.
     */
    private static void vertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float alpha, int r, int g, int b) { out.m_252986_(matrix, x, y, z).m_6122_(r, g, b, (int) (255F * GalaxyScene.clamp(alpha, 0F, 1F))).m_7421_(.5F, .5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0F, 1F, 0F).m_5752_(); }
    private GalaxyGround() {}
}
