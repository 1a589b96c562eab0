/*
 * Rations a per-tick amount among requests. take resets the counter whenever gameTime differs from
 * the last tick seen, then grants the smallest of the request, the single-request cap and what
 * remains of PER_TICK.
 */
package com.obtevan.demoniclegends.upgrade;

public final class ExplosionBudget {

    public static final int PER_EXPLOSION = 4096;
    public static final int PER_TICK = 8192;
    private long tick = Long.MIN_VALUE;
    private int used;

    public int take(long gameTime, int wanted) {
        return take(gameTime, wanted, PER_EXPLOSION);
    }

    public int take(long gameTime, int wanted, int singleLimit) {
        if (tick != gameTime) {
            tick = gameTime;
            used = 0;
        }
        int available = PER_TICK - used;
        // Example: with 6000 used, a request of 5000 under the default cap gets min(5000, 4096,
        // 2192) = 2192. A negative wanted or singleLimit counts as 0.
        int granted = Math.min(Math.max(0, wanted), Math.min(Math.min(PER_TICK, Math.max(0, singleLimit)), available));
        used += granted;
        return granted;
    }
}
