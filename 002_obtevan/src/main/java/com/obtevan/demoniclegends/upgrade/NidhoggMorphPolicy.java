/*
 * Turns an age into smoothstep progress over TICKS and blends a target scale toward 1 by that
 * progress.
 */
package com.obtevan.demoniclegends.upgrade;

public final class NidhoggMorphPolicy {
    public static final int TICKS = 8;
    public static float progress(double weightedAge) {
        float value = (float) Math.max(0.0, Math.min(1.0, weightedAge / TICKS));
        // Example: age 2 gives value 0.25 and a result of 0.0625 × 2.5 = 0.15625.
        return value * value * (3.0F - 2.0F * value);
    }
    public static float scale(float target, float progress) {
        // Progress 0 gives the target and progress 1 gives 1, with the result clamped to 0.005–64.
        return Math.max(0.005F, Math.min(64.0F, target + (1.0F - target) * progress));
    }
    private NidhoggMorphPolicy() {}
}
