package com.obtevan.demoniclegends.combat19540;

public final class RogerMoves19540 {
    /** Technique ids used in turn; -1 stands for the sword attack. */
    private static final int[] SKILLS = {1656, 1665, 1660, -1};

    public static final int ACE = -1;

    public static int skill(int turn) {
        // floorMod keeps negative turns in range, so turn -1 gives index 3, the sword attack.
        return SKILLS[Math.floorMod(turn, SKILLS.length)];
    }

    public static int nativeCost(int skill) {
        // Every other id, including 1660 and ACE, costs 200.
        return skill == 1656 ? 50 : skill == 1665 ? 250 : 200;
    }

    private RogerMoves19540() {}
}
