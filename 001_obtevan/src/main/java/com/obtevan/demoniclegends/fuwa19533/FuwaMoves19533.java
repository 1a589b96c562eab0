/*
 * Holds a fixed table of eleven moves, each with cost, timing and damage values, plus helpers that
 * look moves up by id, map ids to and from slot numbers, step through the table and pick a move
 * for a non-player user. Ids are not contiguous: 5 and 9 are absent.
 */
package com.obtevan.demoniclegends.fuwa19533;

public final class FuwaMoves19533 {
    public record Move(int id, String name, int energy, int cooldown, int duration, int charge, float damage, int count, double radius, long bounty) {}

    public static final Move[] ALL = {
            new Move(1, "Shishi Odoshi", 180, 240, 100, 20, 44.0F, 3, 5.0D, 0L),
            new Move(2, "Shishi Odoshi: Chimaki", 350, 560, 160, 25, 60.0F, 5, 20.0D, 600_000_000L),
            new Move(3, "Gosho Chimaki", 300, 440, 110, 20, 30.0F, 4, 7.0D, 300_000_000L),
            new Move(4, "Zanpa", 220, 400, 160, 20, 12.0F, 1, 5.0D, 200_000_000L),
            new Move(6, "Shishi Funjin", 80, 160, 75, 12, 24.0F, 7, 3.0D, 0L),
            new Move(7, "Ryuki", 100, 200, 75, 15, 65.0F, 1, 8.0D, 50_000_000L),
            new Move(8, "Item Kaiten", 90, 140, 40, 10, 24.0F, 6, 4.0D, 0L),
            new Move(10, "Colossal Earth Devourer", 450, 900, 130, 30, 130.0F, 1, 12.0D, 1_000_000_000L),
            new Move(11, "Falling Kingdom", 650, 1500, 160, 35, 280.0F, 1, 24.0D, 2_000_000_000L),
            new Move(12, "Floating Landmass", 500, 900, 60, 20, 0.0F, 1, 8.0D, 500_000_000L),
            new Move(13, "Floating Boulder Drop", 180, 320, 110, 20, 160.0F, 1, 14.0D, 250_000_000L)
    };

    /**
     * Unknown ids fall back to the first entry, id 1.
     */
    public static Move get(int id) {
        for (Move move : ALL) if (move.id() == id) return move;
        return ALL[0];
    }
    public static boolean valid(int id) {
        for (Move move : ALL) if (move.id() == id) return true;
        return false;
    }
    /**
     * Slots are ids offset by 20. fromSlot reverses this and maps any slot that is not a known
     * move to id 1, so slot 32 gives 12 and slot 25 gives 1.
     */
    public static int slot(int id) { return 20 + id; }
    public static int fromSlot(int slot) {
        int id = slot - 20;
        return valid(id) ? id : 1;
    }
    /**
     * Steps through the table order with wrap-around, and an unknown id starts from index 0. Id 13
     * with step 1 gives id 1.
     */
    public static int cycle(int id, int step) {
        int index = 0;
        for (int i = 0; i < ALL.length; i++) if (ALL[i].id() == id) index = i;
        return ALL[Math.floorMod(index + step, ALL.length)].id();
    }
    /**
     * The preference checks run first. Otherwise the seed indexes a pool chosen by height, with
     * floorMod keeping negative seeds in range. Seed 13 at height 10 gives index 3 of the
     * ten-entry pool, which is id 2.
     */
    public static int npc(int seed, double height, boolean preferFour, boolean preferTwo) {
        if (preferFour && seed % 4 == 1) return 4;
        if (preferTwo && seed % 6 == 0) return 2;
        int[] pool = height > 18.0D ? new int[] {1, 6, 3, 11, 8, 13, 10, 2} : new int[] {7, 1, 8, 2, 6, 3, 10, 13, 11, 1};
        return pool[Math.floorMod(seed, pool.length)];
    }
    /**
     * Halves the value, so 44 becomes 22.
     */
    public static float scaled(float base) { return base * 0.50F; }

    private FuwaMoves19533() {}
}
