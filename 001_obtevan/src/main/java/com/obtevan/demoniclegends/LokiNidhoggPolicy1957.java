/*
 * Holds pure timing rules for Loki's automatic transformation, with no entity state. schedule sets
 * a due tick from a minimum delay plus bounded jitter, never earlier than the upgrade's
 * next-dragon tick, and ready decides when it may fire.
 */
package com.obtevan.demoniclegends;

public final class LokiNidhoggPolicy1957 {
    public static final int MIN_DELAY = 160;
    public static final int RANDOM_BOUND = 81;
    public static final int RETRY_DELAY = 20;
    public static long schedule(long now, long upgradeNext, int jitter) {
        if (jitter < 0 || jitter >= RANDOM_BOUND) throw new IllegalArgumentException("Delay draw outside [0,81)");
        return Math.max(now + MIN_DELAY + jitter, upgradeNext);
    }
    public static boolean ready(long now, long due, long retry) {
        return ready(now, due, retry, 0L, false);
    }
    public static boolean ready(long now, long due, long retry, long upgradeNext, boolean lowHealth) {
        // All three tick gates use >=, so firing happens on the due tick itself. The
        // three-argument overload passes upgradeNext 0 and no low health, leaving only retry and
        // due.
        return now >= upgradeNext && now >= retry && (lowHealth || (due > 0L && now >= due));
    }
    public static boolean lowHealth(float health, float maxHealth) {
        return maxHealth > 0.0F && health / maxHealth < 0.6F;
    }
    private LokiNidhoggPolicy1957() {}
}
