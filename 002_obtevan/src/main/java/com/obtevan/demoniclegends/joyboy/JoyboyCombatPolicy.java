/*
 * Holds the stateless numeric rules of the Joyboy AI: engage range, which moves allow walking,
 * when to change gear, which attack fits a combo position and distance, how long each move lasts,
 * which barrage fist fires on a tick, which moves carry over from a source gear, and the damage
 * boost. JoyboyCombat calls engageDistance, mobile, nextGear, attackFor and moveLength on each
 * step, and JoyboyDamage calls boostedDamage.
 */
package com.obtevan.demoniclegends.joyboy;

public final class JoyboyCombatPolicy {
    public static final int BARRAGE_SKILL = 31;
    public static final int FIST_COUNT = 16;
    public static final int BARRAGE_END = 100;
    public static final int CHAIN_GAP = 3;
    public static final int BARRAGE_REUSE = 200;
    public static final float DAMAGE_MULTIPLIER = 1.875F;

    public static double engageDistance(float joyWidth, float sourceWidth) {
        // Takes half the summed widths plus 2.5, clamped to 6..36; e.g. widths 0.6 and 0.6 give
        // 3.1, which is raised to 6.
        return Math.max(6.0, Math.min(36.0, (double)(joyWidth + sourceWidth) * 0.5 + 2.5));
    }

    public static boolean mobile(int skillId) {
        return skillId == 0 || skillId == 22 || skillId == 32 || skillId == 34 || skillId == 35 || skillId == 37;
    }

    public static int nextGear(int current, int stage, float healthRatio, boolean targeted, boolean ready) {
        // Gear 5 is final. A health ratio at or below 0.3 jumps any lower gear straight to 5;
        // otherwise gear 0 goes to 2 at stage 60, 2 to 3 at 200, and 3 to 5 at 400. Gears 1 and 4
        // change only on low health.
        if (!targeted || !ready || current == 5) return 0;
        if (healthRatio <= 0.3F) return 5;
        return switch (current) {
            case 0 -> stage >= 60 ? 2 : 0;
            case 2 -> stage >= 200 ? 3 : 0;
            case 3 -> stage >= 400 ? 5 : 0;
            default -> 0;
        };
    }

    public static int barrageFist(int tick) {
        // Fists fire on ticks 1, 4, 7 … 46, one every CHAIN_GAP ticks, giving indices 0..15
        // (FIST_COUNT); e.g. tick 10 gives fist 3 and tick 11 gives -1.
        if (tick < 1 || tick >= 49 || ((tick - 1) % CHAIN_GAP) != 0) return -1;
        return (tick - 1) / CHAIN_GAP;
    }

    public static int portedMove(int sourceGear, int requested) {
        // Skills 25 and 32..37 always pass. Skills 22, 24, 26, 27, 30 and 31 pass only from source
        // gear 5, and every other id maps to 0.
        if (requested == 25) return 25;
        if (requested >= 32 && requested <= 37) return requested;
        if (sourceGear != 5) return 0;
        return switch (requested) {
            case 22, 24, 26, 27, 30, BARRAGE_SKILL -> requested;
            default -> 0;
        };
    }

    public static float boostedDamage(float source) {
        return source * DAMAGE_MULTIPLIER;
    }

    public static int attackFor(int gear, int combo, double distance, boolean barrageReady) {
        int skill = gear == 5
            ? switch (Math.floorMod(combo, 10)) {
                case 0, 5 -> 22;
                case 1, 6 -> 26;
                case 2, 9 -> 24;
                case 3 -> 27;
                case 4 -> barrageReady ? BARRAGE_SKILL : 24;
                case 7 -> 30;
                default -> 32 + Math.floorMod(combo / 10, 6);
            }
            : (new int[]{32, 21, 34, 33, 35, 24, 36, 32, 37, 34})[Math.floorMod(combo, 10)];
        // Range overrides run in order, e.g. in gear 2 at distance 30 with combo 0, 32 becomes 35
        // and then 22.
        if (distance > 14.0 && (skill == 32 || skill == 33)) skill = 35;
        if (distance > 28.0 && skill >= 32 && skill <= 37) skill = gear == 5 ? 26 : 22;
        return skill;
    }

    public static int moveLength(int skill) {
        // Lengths are in ticks, and tick adds 40 before it drops an overrun; unlisted ids get 300.
        return switch (skill) {
            case BARRAGE_SKILL -> BARRAGE_END;
            case 25 -> 50;
            case 33 -> 212;
            case 36 -> 116;
            case 34, 35 -> 44;
            case 32 -> 20;
            case 37 -> 30;
            default -> 300;
        };
    }

    private JoyboyCombatPolicy() {}
}
