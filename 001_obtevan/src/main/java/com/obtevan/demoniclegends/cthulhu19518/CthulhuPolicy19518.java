/*
 * Holds the fixed values for the Cthulhu form and two small checks on them.
 */
package com.obtevan.demoniclegends.cthulhu19518;

public final class CthulhuPolicy19518 {
    public static final String FRUIT = "demoniclegends:cthulhu_devil_fruit";
    public static final String FORM = "newera_cthulhu19518";
    public static final int KIND = 13;
    public static final int TOGGLE_COOLDOWN = 80;
    public static final int ENERGY = 120;
    public static final float WIDTH = 26.0f, HEIGHT = 80.0f, EYE = 70.5f;
    public static final double CAMERA = 128.0, SWIM_SPEED = 3.5, REACH = 96.0;

    private CthulhuPolicy19518() {}
    /**
     * Example: slot 652 with count 8 passes, but count 3 or slot 659 fails.
     */
    public static boolean nativeContact(double slot, double count) {
        return (slot == 100 || slot == 101 || slot >= 650.0 && slot < 659.0)
                && count >= 4 && count <= 12;
    }
    public static boolean allowedLoot(String id) {
        return !FRUIT.equals(id);
    }
    /**
     * Alternates every 16 ticks: tick 40 gives 2, which is even, so punch_right; tick 20 gives 1,
     * so punch_left.
     */
    public static String punchClip(long tick) {
        return tick / 16 % 2 == 0 ? "punch_right" : "punch_left";
    }
}
