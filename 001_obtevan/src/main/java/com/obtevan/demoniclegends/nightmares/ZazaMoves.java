/*
 * Static table of Zaza's moves giving each clip its hit tick and length in ticks, plus range-based
 * move choice and the rain damage cap; lookups for an unknown clip fall back to 40 ticks long and
 * hit tick 24.
 */
package com.obtevan.demoniclegends.nightmares;

public final class ZazaMoves {
    public record Move(String name, String clip, int hitTick, int durationTicks) {}

    public static final Move[] ALL = {
            new Move("Divine Fist Slam", "ground_punch", 24, 48),
            new Move("Water Beams", "water_beam", 18, 68),
            new Move("Water Surge", "water_surge", 18, 68),
            new Move("Four-Arm Sweep", "sweep", 19, 36),
            new Move("Rain Guard", "rain_guard", 18, 68),
            new Move("Undertow Vortex", "undertow_vortex", 52, 72),
            new Move("Heavenfall", "heavenfall", 30, 72)
    };
    public static final int COOLDOWN = 140;
    public static final float RAIN_DAMAGE_CAP = 24F;

    private ZazaMoves() {}

    public static int duration(String clip) {
        for (Move move : ALL) if (move.clip.equals(clip)) return move.durationTicks;
        return 40;
    }

    public static int hitTick(String clip) {
        for (Move move : ALL) if (move.clip.equals(clip)) return move.hitTick;
        return 24;
    }

    public static String[] available(double distanceSquared) {
        // Beyond 55 blocks horizontally only the three ranged clips are offered; within it, all
        // seven.
        if (distanceSquared > 55D * 55D) return new String[]{"water_beam", "undertow_vortex", "heavenfall"};
        String[] names = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) names[i] = ALL[i].clip;
        return names;
    }

    public static float rainAllowance(float damageAlreadyDealt, float requested) {
        // Clamped to 0..remaining cap, so a victim already past the cap gets 0 rather than
        // negative damage.
        return Math.max(0F, Math.min(requested, RAIN_DAMAGE_CAP - damageAlreadyDealt));
    }
}
