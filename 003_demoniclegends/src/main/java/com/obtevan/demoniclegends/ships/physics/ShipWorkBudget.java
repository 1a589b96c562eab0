package com.obtevan.demoniclegends.ships.physics;

/** Per-tick work budget limited by a grant count and elapsed time; under pressure both limits shrink. */
public final class ShipWorkBudget {
	private long tick = Long.MIN_VALUE, start;
	private int used;
	private boolean pressure;
	public final int limit;
	public final long nanos;
	public ShipWorkBudget(int limit, long nanos) { this.limit = limit; this.nanos = nanos; }
	public boolean grant(long tick) { return grant(tick, System.nanoTime()); }
	public void pressure(boolean value) { pressure = value; }
	public boolean grant(long tick, long now) {
		// A new tick value resets the count and the time window; the first call of a tick sets the
		// window start.
		if (this.tick != tick) { this.tick = tick; used = 0; start = now; }
		// Under pressure the grant count is a quarter of the limit but at least one, and the time
		// window is halved.
		int current = pressure ? Math.max(1, limit / 4) : limit;
		if (used < current && now - start < (pressure ? nanos / 2L : nanos)) { used++; return true; }
		return false;
	}
	public int used() { return used; }
}
