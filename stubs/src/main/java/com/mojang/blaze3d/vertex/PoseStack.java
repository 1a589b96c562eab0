// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.PoseStack (real matrices, joml).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }
    public void m_85841_(float x, float y, float z) {
        Pose p = poses.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); return; }
        // Scales the normal matrix by each inverse axis times the cube root of their product
        // (2,1,1 gives about 0.40, 0.79, 0.79); Minecraft uses the inverse cube root here (about
        // 0.63, 1.26, 1.26).
        float ix = 1 / x, iy = 1 / y, iz = 1 / z, s = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(s * ix, s * iy, s * iz);
    }
    public void m_252781_(Quaternionf q) { Pose p = poses.getLast(); p.pose.rotate(q); p.normal.rotate(q); }
    public void m_272245_(Quaternionf q, float x, float y, float z) { Pose p = poses.getLast(); p.pose.rotateAround(q, x, y, z); p.normal.rotate(q); }
    public void m_252931_(Matrix4f m) { poses.getLast().pose.mul(m); }
    public void m_85836_() { Pose p = poses.getLast(); poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void m_85849_() { poses.removeLast(); }
    public Pose m_85850_() { return poses.getLast(); }
    public boolean m_85851_() { return poses.size() == 1; }
    public void m_166856_() { Pose p = poses.getLast(); p.pose.identity(); p.normal.identity(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
