/*
 * Draws the morning star held by the entity: the handle from MorningStarPose, link meshes
 * stretched between the handle tip and the ball point, and, before t 0.8, the ball on the handle.
 * The three meshes are read from .wgb resources when the renderer is built. Early in the action a
 * plane z from the portal eye clips every part, using a cut-then-fan scheme. The static draw
 * methods are shared with MorningStarRenderer.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuRigSockets;
import com.obtevan.neronaimu.MorningStarPose;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MorningStarHeldRenderer {
    public static final ResourceLocation TEX = new ResourceLocation(
            "neronaimu", "textures/entity/morning_star_ball.png");

    /**
     * Wraps any read failure with the mesh name, so a missing mesh makes constructing the renderer
     * fail.
     */
    public static ImuGeometry load(String name) {
        try {
            return ImuGeometry.read(Minecraft.m_91087_().m_91098_()
                    .m_215593_(new ResourceLocation("neronaimu", "models/entity/" + name + ".wgb"))
                    .m_215507_());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load morning star " + name, e);
        }
    }

    private final ImuGeometry handle = load("morning_star_handle");
    private final ImuGeometry link = load("morning_star_link");
    private final ImuGeometry ball = load("morning_star_ball");

    public void render(ImuEntity imu, float partial, Matrix4f entity, MultiBufferSource buffers, int light) {
        float t = imu.actionTime(partial);
        // Nothing is drawn after t 3.15, and only the handle from 2.5 on.
        if (t > 3.15f) return;
        var h = MorningStarPose.handle(imu, t, imu.renderAge(partial));
        // Clipping applies only before t 0.35; after that the plane is infinite and draw takes the
        // direct path.
        float plane = t < 0.35f ? ImuRigSockets.eyeLocal(
                imu, imu.portalEye(), "morning_star", t, imu.renderAge(partial)).z : Float.POSITIVE_INFINITY;
        var out = buffers.m_6299_(RenderType.m_110458_(TEX));
        draw(handle, h, entity, out, plane, light);
        if (t >= 2.5f) return;
        // Chain links from the handle tip to the ball, alternating by 90 degrees
        var a = h.transformPosition(new Vector3f(0, 18f / 16, 0));
        var b = MorningStarPose.ball(imu, t, imu.renderAge(partial));
        var delta = new Vector3f(b).sub(a);
        // One link per 2.08 pixels of distance, rounded up and held to 1..40; 1 block gives
        // ceil(7.69) = 8 links.
        int links = Math.max(1, Math.min(40, (int) Math.ceil(delta.length() / (2.08f / 16))));
        var aim = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(delta).normalize());
        for (int i = 0; i < links; i++) {
            var p = new Vector3f(a).lerp(b, (i + 0.5f) / links);
            var m = new Matrix4f().translate(p).rotate(aim).rotateY(i % 2 == 0
                            ? 0 : (float) (Math.PI / 2)).scale(1, delta.length() / links / (3.04f / 16), 1);
            draw(link, m, entity, out, plane, light);
        }
        // Before t 0.8 the ball rides in the handle frame 58 pixels up; MorningStarRenderer draws
        // an unthrown ball only from 0.8 on.
        if (t < 0.8f) {
            var m = new Matrix4f(h).translate(0, 58f / 16, 0);
            draw(ball, m, entity, out, plane, light);
        }
    }

    private record TexturedPoint(Vector3f p, float u, float v) {
    }

    /**
     * Uses full-bright packed light for callers that have no light value.
     */
    public static void draw(ImuGeometry geometry, Matrix4f local, Matrix4f entity, VertexConsumer out, float plane) {
        draw(geometry, local, entity, out, plane, 0x00F000F0);
    }

    public static void draw(ImuGeometry geometry, Matrix4f local, Matrix4f entity, VertexConsumer out, float plane,
            int light) {
        var world = new Matrix4f(entity).mul(local);
        var normals = new Matrix3f(world).invert().transpose();
        // Each quad is 32 floats: four vertices of x, y, z, u, v and a normal. The first vertex's
        // normal is used for the whole face.
        for (var bone : geometry.bones) for (int start = 0; start < bone.vertices().length; start += 32) {
            float[] v = bone.vertices();
            var normal = new Vector3f(v[start + 5], v[start + 6], v[start + 7]);
            if (!Float.isFinite(plane)) for (int i = 0; i < 4; i++) {
                int j = start + i * 8;
                out.m_252986_(world, v[j], v[j + 1], v[j + 2]).m_6122_(255, 255, 255, 255)
                        .m_7421_(v[j + 3], v[j + 4]).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normals, normal.x, normal.y, normal.z).m_5752_();
            } else {
                // Positions go to local space so their z compares directly with the plane; entity
                // is applied only when emitting.
                var polygon = new ArrayList<TexturedPoint>();
                for (int i = 0; i < 4; i++) {
                    int j = start + i * 8;
                    polygon.add(new TexturedPoint(local.transformPosition(new Vector3f(v[j], v[j + 1], v[j + 2])),
                            v[j + 3], v[j + 4]));
                }
                // Keep the part of the quad with z <= plane
                var clipped = new ArrayList<TexturedPoint>();
                // Single-plane clip starting from the closing edge 3→0; an edge that changes side
                // adds its cut point with interpolated UV.
                var a = polygon.get(3);
                boolean inside = a.p.z <= plane;
                for (var b : polygon) {
                    boolean nextInside = b.p.z <= plane;
                    if (inside != nextInside) {
                        float u = (plane - a.p.z) / (b.p.z - a.p.z);
                        clipped.add(new TexturedPoint(new Vector3f(a.p).lerp(b.p, u),
                                a.u + (b.u - a.u) * u, a.v + (b.v - a.v) * u));
                    }
                    if (nextInside) clipped.add(b);
                    a = b;
                    inside = nextInside;
                }
                // Because positions are already in local space, normals are rebuilt from entity
                // and local's inverse transpose.
                normals = new Matrix3f(entity).mul(new Matrix3f(local).invert().transpose());
                // Fanned into quads with the last vertex repeated; fewer than 3 clipped points
                // emit nothing.
                for (int i = 1; i < clipped.size() - 1; i++) for (var p : new TexturedPoint[]{
                        clipped.get(0), clipped.get(i), clipped.get(i + 1), clipped.get(i + 1)})
                    out.m_252986_(entity, p.p.x, p.p.y, p.p.z).m_6122_(255, 255, 255, 255)
                            .m_7421_(p.u, p.v).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light).m_252939_(normals, normal.x, normal.y, normal.z).m_5752_();
            }
        }
    }
}
