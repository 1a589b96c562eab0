/*
 * Grants at most limit units of work per tick and stops granting once nanos have passed since that
 * tick's first call. Under pressure the count drops to a quarter of limit (at least 1) and the
 * time drops to half. Passing a new tick value resets the count and the start time.
 */
package com.obtevan.demoniclegends.ships.physics;

/** Per-tick work budget bounded by a grant count and elapsed time. */
public final class ShipWorkBudget {
    public final int limit;
    public final long nanos;
    /**
     * Starting at Long.MIN_VALUE makes the first grant reset the counters, unless a caller really
     * passes that tick.
     */
    private long tick = Long.MIN_VALUE;
    private long start;
    private int used;
    private boolean pressure;

    public ShipWorkBudget(int limit, long nanos) {
        this.limit = limit;
        this.nanos = nanos;
    }

    public boolean grant(long tick) {
        return grant(tick, System.nanoTime());
    }

    public void pressure(boolean pressure) {
        this.pressure = pressure;
    }

    public boolean grant(long tick, long now) {
        if (this.tick != tick) {
            this.tick = tick;
            used = 0;
            start = now;
        }
        // For example, a limit of 512 gives 128 grants under pressure, and a limit of 1 stays at
        // 1.
        int cap = pressure ? Math.max(1, limit / 4) : limit;
        long allowed = pressure ? nanos / 2L : nanos;
        if (used >= cap || now - start >= allowed)
            return false;
        ++used;
        return true;
    }

    public int used() {
        return used;
    }
}
