/*
 * Holds the fixed stat numbers the entity passes to MinePiece procedures, plus a three-move
 * rotation read by DoflamingoEntity.fighter().
 */
package com.obtevan.doflamingomob;

/** Stats and fighter move rotation for Doflamingo. */
public final class DoflamingoProfile {
    public static final int STRENGTH = 24, RESISTANCE = 3, ARMAMENT = 7, OBSERVATION = 7;
    public static final double HEALTH = 400.0D;
    public static final int TECHNIQUE = 31;
    public static final int[] FIGHTER_MOVES = {3155, 3156, 3168};

    /**
     * floorMod keeps the index within 0..2 even for a negative turn, so -1 gives 3168.
     */
    public static int move(int turn) { return FIGHTER_MOVES[Math.floorMod(turn, FIGHTER_MOVES.length)]; }
    private DoflamingoProfile() {}
}
