/*
 * Holds the dragon hitbox constants and pure helpers that turn numbers into clamped sizes and pick
 * which moves count as directional.
 */
package com.obtevan.demoniclegends.wind;

public final class WindCoverage {
    public static final float WIDTH = 1.15F;
    public static final float HEIGHT = 2.10F;
    public static final float EYE = 1.87F;

    public static double area(double normal) {
        // Negative input counts as 0, then it is scaled by 1.5 and capped at 38. For example, 10
        // gives 15 and 30 gives 38.
        return Math.min(38.0, Math.max(0.0, normal) * 1.5);
    }

    public static double beam(double normal) {
        // The doubled value is clamped to 3.5 to 6. For example, 1 gives 3.5, 2.5 gives 5 and 4
        // gives 6.
        return Math.min(6.0, Math.max(3.5, normal * 2.0));
    }

    public static double shot(int type) {
        return switch (type) {
            case 1 -> 2.2;
            case 2 -> 4.0;
            case 3 -> 4.5;
            case 4 -> 3.5;
            // Any type other than 1 to 4 gets 2.0.
            default -> 2.0;
        };
    }

    public static boolean directional(WindMove move) {
        return switch (move) {
            case SCYTHE, FANG, ROAR, SCAR, DRAGON, JUDGMENT -> true;
            default -> false;
        };
    }

    private WindCoverage() {}
}
