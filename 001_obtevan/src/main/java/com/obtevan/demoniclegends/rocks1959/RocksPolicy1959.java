/*
 * Holds shared stat constants for the Rocks entities plus two parallel arrays, IDS and NAMES,
 * which are indexed by each member's rocksIndex.
 */
package com.obtevan.demoniclegends.rocks1959;

public final class RocksPolicy1959 {
    public static final float HEALTH = 400.0F;
    public static final int ARMAMENT_LEVEL = 8;
    public static final int OBSERVATION_LEVEL = 8;
    public static final int STRENGTH_AMPLIFIER = 22;
    public static final int RESISTANCE_AMPLIFIER = 3;
    public static final int CONQUERORS_AMPLIFIER = 5;

    public static final String[] IDS = {"captain_john", "miss_buckingham_stussy", "gloriosa", "marlon", "ochaku", "barbel", "streusen", "silver_axe_kyo", "gill_baster", "ganzui"};
    public static final String[] NAMES = {"Captain John", "Miss Buckingham Stussy", "Gloriosa", "Marlon", "Ochaku", "Barbel", "Streusen", "Silver Axe Kyo", "Gill Baster", "Ganzui"};

    /**
     * The index must be 0 to 9, or the array access throws ArrayIndexOutOfBoundsException; for
     * example, 2 yields "Gloriosa - Rocks Pirates".
     */
    public static String displayName(int index) {
        return NAMES[index] + " - Rocks Pirates";
    }

    /**
     * Subtracts one from the level, so level 8 gives amplifier 7, and observationAmplifier below
     * does the same.
     */
    public static int armamentAmplifier() {
        return ARMAMENT_LEVEL - 1;
    }

    public static int observationAmplifier() {
        return OBSERVATION_LEVEL - 1;
    }

    private RocksPolicy1959() {
    }
}
