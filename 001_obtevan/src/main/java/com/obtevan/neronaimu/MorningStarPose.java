/*
 * Computes where the morning star sits on the Imu rig as a function of age. Before EXTRACT it
 * rises out of the portal eye socket, and until GRAB it swings toward the hand. After GRAB, handle
 * stays at the hand while ball orbits around it, driven by phase.
 */
package com.obtevan.neronaimu;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Morning Star handle and head poses: extraction from the portal eye, grab, then the orbiting head. */
public final class MorningStarPose {
    public static final float EXTRACT = .35F;
    public static final float GRAB = .80F;
    public static final float RELEASE = 2.5F;

    private MorningStarPose() {
    }

    /**
     * Smoothstep 3x²−2x³ applied after m_14036_ with bounds 0 and 1; for example 0.25 gives 0.156
     * and 0.5 gives 0.5.
     */
    public static float ease(float x) {
        x = Mth.m_14036_(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /**
     * The angle spins faster over time, starting at GRAB; one age unit past GRAB gives 2π·2.75,
     * which is 2.75 turns.
     */
    public static double phase(float age) {
        var s = Math.max(0, age - GRAB);
        return java.lang.Math.PI * 2 * (1.5 * s + 1.25 * s * s);
    }

    public static Matrix4f handle(ImuEntity imu, float age, float delta) {
        var hand = ImuRigSockets.handLocal(imu, false, "morning_star", age);
        var m = new Matrix4f().translate(hand);
        if (age >= GRAB)
            return m;
        var small = ImuRigSockets.eyeLocal(imu, imu.portalEye(), "morning_star", age, delta);
        float depart = ease(age / EXTRACT);
        // z starts 4.5 out from the eye and ends 0.625 behind it once depart reaches 1.
        small.z += 4.5F * (1 - depart) + (-0.625F * depart);
        var crown = new Quaternionf().rotationX((float) (-java.lang.Math.PI / 2));
        if (age < EXTRACT)
            return m.identity().translate(small).rotate(crown);
        float replace = ease((age - EXTRACT) / (GRAB - EXTRACT));
        // The replace·(1−replace) terms bow the path, peaking at replace = 0.5 with an added
        // offset of (−0.4, 0.35, −0.25).
        var pos = new org.joml.Vector3f(small).lerp(hand, replace)
                .add(-1.6F * replace * (1 - replace), 1.4F * replace * (1 - replace), -replace * (1 - replace));
        return m.identity().translate(pos).rotate(crown.nlerp(new Quaternionf(), replace));
    }

    public static org.joml.Vector3f ball(ImuEntity imu, float age, float delta) {
        if (age < GRAB)
            return handle(imu, age, delta).transformPosition(new org.joml.Vector3f(0, 3.625F, 0));
        var origin = ImuRigSockets.handLocal(imu, false, "morning_star", age);
        // The orbit radius eases up to 3.2 over the first 0.3 age units after the grab, so the
        // head does not jump outward.
        float reach = 3.2F * ease((age - GRAB) / 0.3F);
        double a = phase(age);
        return origin.add((float) Math.cos(a) * reach, 3.625F, (float) Math.sin(a) * reach);
    }
}
