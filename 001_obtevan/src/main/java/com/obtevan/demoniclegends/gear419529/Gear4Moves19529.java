/*
 * Holds the fixed move table for both forms, plus pure helpers that map a form, slot or id to a
 * move and compute hit timing and reach for each active tick. Slots are numbered from 21 in table
 * order, with 31 added as the last stop, and select, wraps and forSlot all work on that list. Form
 * 1 means BOUND, and any other form value is treated as SNAKE.
 */
package com.obtevan.demoniclegends.gear419529;

import com.obtevan.demoniclegends.combat19542.NativeSnakemanMelee19542;

public final class Gear4Moves19529 {
    public record Move(int id, int form, String key, String name, int energy, int cooldown,
                       int charge, int active, float damage, double reach, double radius) {
        /**
         * Moves claimed by NativeSnakemanMelee19542 always last 10. Every other move lasts charge
         * plus active plus 6, so Kong Gatling runs 10 + 60 + 6 = 76.
         */
        public int length() { return NativeSnakemanMelee19542.owns(id) ? 10 : charge + active + 6; }
    }

    public static final Move[] BOUND = {
            new Move(101, 1, "kong_gun", "Kong Gun", 80, 20, 0, 8, 14, 12, 2.5),
            new Move(102, 1, "kong_gatling", "Kong Gatling", 350, 140, 10, 60, 20, 16, 2.5),
            new Move(103, 1, "kong_rifle", "Kong Rifle", 220, 80, 10, 13, 60, 6, 1.5),
            new Move(104, 1, "leo_bazooka", "Leo Bazooka", 280, 100, 10, 12, 80, 4, 1.5),
            new Move(105, 1, "culverin", "Culverin", 200, 80, 10, 15, 40, 40, 2.5),
            new Move(106, 1, "double_culverin", "Double Culverin", 300, 100, 10, 15, 40, 40, 3.5),
            new Move(107, 1, "kong_organ", "Kong Organ", 450, 180, 10, 60, 20, 24, 10),
            new Move(108, 1, "reno_schneider", "Rhino Schneider", 220, 80, 10, 10, 60, 20, 3.5),
            new Move(109, 1, "king_kong_gun", "King Kong Gun", 650, 160, 30, 15, 120, 20, 9)
    };
    public static final Move[] SNAKE = {
            new Move(202, 2, "jet_culverin", "Jet Culverin", 180, 70, 5, 14, 20, 48, 2.5),
            new Move(203, 2, "black_mamba", "Black Mamba", 450, 180, 20, 80, 10, 40, 14),
            new Move(204, 2, "king_cobra", "King Cobra", 600, 160, 15, 23, 120, 64, 4)
    };
    /** Form 2 basic attacks alternate between the right and left punch. */
    private static final Move SNAKE_PUNCH = new Move(211, 2, "native_m1_right", "", 0, 10, 0, 7, 30, 4.5, 1.5);
    private static final Move SNAKE_LEFT = new Move(212, 2, "native_m1_left", "", 0, 10, 0, 7, 30, 4.5, 1.5);
    public static Move punch(int form) { return punch(form, 0); }
    /**
     * Form 1 always uses Kong Gun, whatever the index. floorMod keeps negative indexes alternating
     * as well, so -1 gives the left punch.
     */
    public static Move punch(int form, int punchIndex) { return form == 1 ? BOUND[0] : Math.floorMod(punchIndex, 2) == 0 ? SNAKE_PUNCH : SNAKE_LEFT; }
    public static Move[] moves(int form) { return form == 1 ? BOUND : SNAKE; }

    public static Move byId(int id) {
        // The two punches are in neither array, so they are matched first; an unknown id returns
        // null.
        if (id == 211) return SNAKE_PUNCH;
        if (id == 212) return SNAKE_LEFT;
        for (Move[] group : new Move[][]{BOUND, SNAKE}) for (Move move : group) if (move.id == id) return move;
        return null;
    }

    public static int[] slots(int form) {
        int count = moves(form).length;
        int[] result = new int[count + 1];
        for (int i = 0; i < count; i++) result[i] = 21 + i;
        // 31 is always the final entry, so form 2 yields 21, 22, 23, 31.
        result[count] = 31;
        return result;
    }

    public static int select(int form, int current, int step) {
        int[] all = slots(form);
        int index = 0;
        // An unknown current slot leaves index at 0, so stepping starts from the first slot; in
        // form 2, stepping +1 from 31 wraps to 21.
        for (int i = 0; i < all.length; i++) if (all[i] == current) index = i;
        return all[Math.floorMod(index + step, all.length)];
    }

    /** True when stepping past either end of the slot list. */
    public static boolean wraps(int form, int current, int step) {
        int[] all = slots(form);
        return step > 0 && current == all[all.length - 1] || step < 0 && current == all[0];
    }

    public static Move forSlot(int form, int slot) {
        Move[] all = moves(form);
        // Slot 31, and any slot outside the move range, maps to null.
        return slot >= 21 && slot < 21 + all.length ? all[slot - 21] : null;
    }

    /**
     * Decides whether the given active tick deals a hit. For example, Black Mamba's 80 active
     * ticks hit on 0, 4, ..., 76, which is twenty pulses.
     */
    public static boolean pulse(Move move, int active) {
        if (active < 0 || active >= move.active) return false;
        return switch (move.id) {
            case 102, 107 -> true;
            case 105, 106 -> active >= 2 && active <= 9;
            case 202 -> active >= 1 && active <= 4;
            case 203 -> active % 4 == 0;
            case 204 -> active >= 5 && active <= 8;
            case 211, 212 -> active == 2;
            default -> active == 2;
        };
    }

    public static double reach(Move move, int active) {
        // Beam moves grow with the active tick up to a cap: Culverin reaches 8 + 3*6 = 26 at tick
        // 5, and King Cobra reaches its cap of 64 by tick 8.
        return switch (move.id) {
            case 105, 106 -> Math.min(40, 8 + Math.max(0, active - 2) * 6);
            case 108 -> 4;
            case 202 -> Math.min(48, 12 * Math.max(1, active));
            case 203 -> 3 + Math.min(11, active / 4);
            case 204 -> Math.min(64, 16 + Math.max(0, active - 5) * 16);
            default -> move.reach;
        };
    }

    /** Advances the animation stage sequence. */
    public static int nextStage(int stage) {
        // Stages run 0, 2, 3, 41, 43, 5 and then back to 0; any unlisted stage also resets to 0.
        return switch (stage) {
            case 0 -> 2;
            case 2 -> 3;
            case 3 -> 41;
            case 41 -> 43;
            case 43 -> 5;
            default -> 0;
        };
    }
}
