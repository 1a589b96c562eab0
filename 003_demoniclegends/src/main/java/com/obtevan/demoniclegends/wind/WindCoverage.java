/*
 * Stateless size constants and clamped formulas turning a charge, power or count into a number.
 */
package com.obtevan.demoniclegends.wind;

public final class WindCoverage {
    // Dragon hitbox width, height and eye height.
    public static final float WIDTH = 1.15F;
    public static final float HEIGHT = 2.1F;
    public static final float EYE = 1.87F;

    /**
     * Negative charge counts as 0; charge 10 gives 15, and 26 or more hits 38.
     */
    public static double area(double charge) { return Math.min(38.0, Math.max(0.0, charge) * 1.5); }
    public static double beam(double power) { return Math.min(6.0, Math.max(3.5, power * 2.0)); }
    /**
     * Zero, negative and counts above 4 get 2.0.
     */
    public static double shot(int count) { return switch (count) { case 1 -> 2.2; case 2 -> 4.0; case 3 -> 4.5; case 4 -> 3.5; default -> 2.0; }; }
    public static boolean directional(WindMove move) { return switch (move) {
        case SCYTHE, FANG, ROAR, SCAR, DRAGON, JUDGMENT -> true;
        default -> false;
    }; }
    private WindCoverage() {}
}
