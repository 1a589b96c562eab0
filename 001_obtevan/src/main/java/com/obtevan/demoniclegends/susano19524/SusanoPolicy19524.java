/*
 * Holds the Susano timing, stat and size constants and three tick helpers. recovery gives the tick
 * when a cooldown ends, available checks whether that tick has been reached, and expires checks
 * whether DURATION ticks have passed since a start tick.
 */
package com.obtevan.demoniclegends.susano19524;

/** Shared Susanoo tuning. */
public final class SusanoPolicy19524 {
    public static final int DURATION = 140;
    public static final int COOLDOWN = 600;
    public static final int HAKI_LEVEL = 10;
    /**
     * Amplifiers count from zero, so level 10 becomes amplifier 9.
     */
    public static final int HAKI_AMPLIFIER = HAKI_LEVEL - 1;
    public static final int RESISTANCE_AMPLIFIER = 3;
    public static final float HEALTH = 200.0F;
    public static final float DAMAGE = 20.0F;
    public static final float WIDTH = 7.2F;
    public static final float HEIGHT = 14.4F;

    private SusanoPolicy19524() {
    }

    public static boolean available(long nowTick, long readyTick) {
        return nowTick >= readyTick;
    }

    public static long recovery(long nowTick) {
        // Starting at tick 1000 gives a ready tick of 1600.
        return nowTick + COOLDOWN;
    }

    public static boolean expires(long nowTick, long startTick) {
        // A start at tick 1000 expires from tick 1140 onwards.
        return nowTick - startTick >= DURATION;
    }
}
