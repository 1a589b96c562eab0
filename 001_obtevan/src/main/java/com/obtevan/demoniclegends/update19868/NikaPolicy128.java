/*
 * Pure functions, with no state, for the Nika scale factor, move-specific impact radii, expiry and
 * burst cooldown. `NikaEffects128` and `NikaLifecycle128` call them.
 */
package com.obtevan.demoniclegends.update19868;

public final class NikaPolicy128 {
    public static final double SCALE = 7.131780353151286;

    public static double radius(boolean nika, double base) {
        return nika ? base * SCALE : base;
    }

    /**
     * Multiplies by `SCALE` twice, for squared-distance comparisons. A base of 4 becomes about
     * 203.4.
     */
    public static double squared(boolean nika, double base) {
        return nika ? base * SCALE * SCALE : base;
    }

    public static float model(boolean nika, float base) {
        return nika ? (float) (base * SCALE) : base;
    }

    /**
     * Moves not listed, including 0, fall back to about 10.70.
     */
    public static double impactRadius(int move) {
        return switch (move) {
            case 21, 23 -> 15.689916776932831;
            case 22, 24 -> 28.527121412605144;
            case 26 -> 71.31780353151287;
            case 29 -> 49.922462472059;
            case 30 -> 299.534774832354;
            default -> 10.69767052972693;
        };
    }

    public static boolean expired(boolean active, long now, long until) {
        return active && now >= until;
    }

    /**
     * With no earlier stamp, a burst is always allowed. Otherwise it needs 8 ticks: last at 100
     * gives false at 107 and true at 108.
     */
    public static boolean burst(long now, long last, boolean hasLast) {
        return !hasLast || now - last >= 8L;
    }

    private NikaPolicy128() {
    }
}
