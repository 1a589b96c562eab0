package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.update19878.NikaArms150;

import net.minecraft.world.phys.Vec3;

/**
 * Public scene helpers that pass straight through to the current arm geometry.
 */
public final class NikaScene135 {
    /**
     * Returns the phase unchanged, so 0.25 in gives 0.25 out.
     */
    public static double jump(double phase) {
        return phase;
    }

    public static Vec3 point(
            Vec3 sphere,
            int kind,
            double time,
            Vec3 left,
            Vec3 right,
            Vec3 up,
            int limb
    ) {
        // Forwards every argument unchanged and in the same order.
        return NikaArms150.point(sphere, kind, time, left, right, up, limb);
    }

    private NikaScene135() {}
}
