/*
 * Pure decision helpers that turn a caller-supplied random int into a move, a cooldown or a gear,
 * avoiding a repeat of the previous choice.
 */
package com.obtevan.demoniclegends.update19817;

public final class CombatPolicy76 {
    public static final int NIGHTMARE_INTERVAL = 600;
    public static final int SUSANO_DURATION = 100;
    public static final int PRISON_DURATION = 12000;
    public static final int MAGELLAN_INTERVAL = 2400;

    private CombatPolicy76() {
    }

    public static int gabanMove(int random, int previous) {
        int[] moves = new int[]{2, 3, 4};
        // With previous 3 and random 5, slot is 1; skipping 3 leaves 2 and 4, so 4 is returned.
        int slot = Math.floorMod(random, previous >= 2 && previous <= 4 ? 2 : 3);

        for(int move : moves) {
            if (move != previous) {
                if (slot-- == 0) {
                    return move;
                }
            }
        }

        return 2;
    }

    public static int gabanCooldown(int random) {
        // Results run from 85 (random mod 61 = 0) to 136 (mod 60).
        return Math.round((float)(100 + Math.floorMod(random, 61)) * 0.85F);
    }

    public static int gear(int random, int previous, float value) {
        if (value <= 0.5F) {
            return 5;
        } else {
            int result = 1 + Math.floorMod(random, previous >= 1 && previous <= 4 ? 3 : 4);
            // With previous 2 and random 1, result 2 is bumped to 3, skipping the previous gear.
            return previous >= 1 && previous <= 4 && result >= previous ? result + 1 : result;
        }
    }

    public static boolean ashura(float health, float max) {
        return max > 0.0F && health > 0.0F && health <= max * 0.3F;
    }
}
