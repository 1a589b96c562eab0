/*
 * Translates stored menu positions into the five ability numbers held in SLOTS.
 */
package com.obtevan.demoniclegends.update19546;

public final class CthulhuMenuPolicy19546 {
    private CthulhuMenuPolicy19546() { }

    private static final int[] SLOTS = {1, 3, 4, 5, 6};

    /**
     * floorMod wraps any int into range, so -1 gives 6 and 7 gives 4.
     */
    public static int semantic(int persisted) {
        return SLOTS[Math.floorMod(persisted, SLOTS.length)];
    }

    // Maps an old stored selection to its index in SLOTS.
    public static int migrate(int legacy) {
        return switch (legacy) {
            case 3 -> 1;
            case 4 -> 2;
            case 5 -> 3;
            case 6 -> 4;
            default -> 0;
        };
    }
}
