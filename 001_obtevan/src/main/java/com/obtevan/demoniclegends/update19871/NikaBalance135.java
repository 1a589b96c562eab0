/*
 * Holds the tuning values and pure formulas for the Nika phase.
 */
package com.obtevan.demoniclegends.update19871;

public final class NikaBalance135 {
    public static final double SIZE = 7.131780353151286;
    public static final float MIN_HEALTH = 600.0F;
    public static final float INCOMING = 1.0F;
    public static final float REGEN_PER_SECOND = 0.0F;

    public static double healthMultiplier(double maximum) {
        // Gives the multiplier that lifts a maximum to 600; a maximum of 200 gives 3.0, and a
        // non-finite or non-positive maximum gives 1.0.
        return Double.isFinite(maximum) && maximum > 0.0 ? MIN_HEALTH / maximum : 1.0;
    }

    /** Keeps the health ratio when the maximum changes, clamped to [0, nominal]. */
    public static float healthAfterRemoval(float current, float previous, float nominal) {
        // For example, current 300 with previous 600 and nominal 20 gives 10; a non-positive
        // previous gives 0.
        return previous > 0.0F ? Math.max(0.0F, Math.min(nominal, current / previous * nominal)) : 0.0F;
    }

    /**
     * Returns base unchanged, whatever the flags are.
     */
    public static float incoming(float base, boolean overdrive, boolean nika) { return base; }
    public static boolean idle(boolean active, boolean casting, boolean charging, boolean busy, boolean moving, boolean jumping) {
        // True only when active and casting, and none of charging, busy, moving or jumping is set.
        return active && casting && !charging && !busy && !moving && !jumping;
    }

    private NikaBalance135() {}
}
