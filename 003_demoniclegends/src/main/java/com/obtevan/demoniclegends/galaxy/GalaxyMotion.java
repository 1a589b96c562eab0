package com.obtevan.demoniclegends.galaxy;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Pure client motion mathematics. */
public final class GalaxyMotion {
    public static final float HANDOFF_TICKS = 4.0F;

    public static float handoff(float ticks) {
        float n = GalaxyScene.clamp(ticks / HANDOFF_TICKS, 0.0F, 1.0F);
        // Smoothstep over 4 ticks: at 2 ticks n is 0.5 and the result is 0.5, with zero slope at
        // both ends.
        return n * n * (3.0F - 2.0F * n);
    }

    /** Maps the fist point through inverse(bone) * world. */
    public static Vector4f humanoidFist(Matrix4f bone, Matrix4f world) {
        return new Matrix4f(bone).invert().mul(world).transform(new Vector4f(-0.0625F, 0.5625F, 0.0F, 1.0F));
    }

    /** Backdrop point 9 blocks ahead along the yaw, raised above the eye and no lower than farPlane. */
    public static double[] backdrop(double eyeX, double eyeY, double eyeZ, float radius, float yaw, double farPlane) {
        double rad = Math.toRadians(yaw);
        // The point sits at least 22 blocks above the eye, or radius plus 14 when that is higher.
        double groundY = eyeY + Math.max(22.0F, radius + 14.0F);
        return new double[]{eyeX + Math.sin(rad) * 9.0, Math.max(farPlane, groundY), eyeZ - Math.cos(rad) * 9.0};
    }

    /** Unit vector whose downward part is at least 0.6 times its horizontal length. */
    public static double[] downward(double x, double y, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return new double[]{0, -1, 0};
        double horizontal = Math.hypot(x, z);
        if (horizontal < 1.0e-8) return new double[]{0, -1, 0}; // No horizontal part: straight down.
        // Upward or shallow input is pushed down to at least 0.6 times the horizontal length. For
        // (1, 0, 0) the result is about (0.857, minus 0.514, 0).
        double verticalWithClearance = Math.min(y, -horizontal * 0.6);
        double length = Math.sqrt(x * x + verticalWithClearance * verticalWithClearance + z * z);
        return new double[]{x / length, verticalWithClearance / length, z / length};
    }

    private GalaxyMotion() {}
}
