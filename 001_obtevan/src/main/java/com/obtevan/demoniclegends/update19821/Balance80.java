/*
 * Multiplies a value by 2.56, 1.1 or 1.6 by tier only when wimp is set, and tests whether finite
 * health is at most half a positive maximum.
 */
package com.obtevan.demoniclegends.update19821;

public final class Balance80 {
    public static float gaban(float value, boolean wimp, int tier) {
        if (!wimp) return value;
        return value * (tier == 2 ? 2.56F : tier == 7 ? 1.1F : 1.6F);
    }

    public static boolean gearFive(float health, float maximum) {
        return Float.isFinite(health) && Float.isFinite(maximum) && maximum > 0F && health <= maximum * 0.5F;
    }

    private Balance80() {}
}
