/*
 * Caps how many blocks explosions may claim: by default at most 4096 per explosion and 8192 across
 * one tick, with the tally reset whenever a new tick number arrives.
 */
package com.obtevan.demoniclegends.upgrade;

public final class ExplosionBudget {
    public static final int PER_EXPLOSION = 4096;
    public static final int PER_TICK = 8192;
    private long tick = Long.MIN_VALUE;
    private int used;

    public int take(long tick, int blocks) {
        return take(tick, blocks, PER_EXPLOSION);
    }

    public int take(long tick, int blocks, int maxPerExplosion) {
        if (this.tick != tick) {
            this.tick = tick;
            this.used = 0;
        }
        int requested = Math.max(0, blocks);
        int explosionCap = Math.min(PER_TICK, Math.max(0, maxPerExplosion));
        int available = Math.min(explosionCap, PER_TICK - this.used);
        // Example: three 5000-block requests in one tick get 4096, 4096 and then 0.
        int allowed = Math.min(requested, available);
        this.used += allowed;
        return allowed;
    }
}
