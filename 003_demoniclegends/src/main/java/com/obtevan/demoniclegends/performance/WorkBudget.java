/*
 * Counts one tick's scans, breaks, elapsed time and distinct sections against limits. at must be
 * called with the tick value before the checks each tick. It resets the counters and restarts the
 * clock, and a repeated call with the same value changes nothing.
 */
package com.obtevan.demoniclegends.performance;

import java.util.HashSet;
import java.util.function.LongSupplier;

/** Per-tick budget for scans, block breaks, time and touched sections. */
public class WorkBudget {
	public static final int SCANS = 1024, BREAKS = 64, SECTIONS = 4;
	public static final long NANOS = 2_000_000L;

	public long tick = Long.MIN_VALUE;
	public int scanned, broken;
	private int scanLimit = SCANS, breakLimit = BREAKS;
	private long allowance = NANOS, started;
	private final LongSupplier clock;
	private record Section(Object world, long position) {}
	private final HashSet<Section> sections = new HashSet<>();

	public WorkBudget() { this(System::nanoTime); }
	public WorkBudget(LongSupplier time) { clock = time; }

	/** Tightens the limits while the server is under pressure. */
	public void pressure(boolean pressured) {
		scanLimit = pressured ? SCANS / 4 : SCANS;
		breakLimit = pressured ? BREAKS / 4 : BREAKS;
		// Under pressure the limits become 256 scans, 16 breaks and 750000 ns.
		allowance = pressured ? NANOS * 3 / 8 : NANOS;
	}
	public void at(long time) { if (tick != time) { tick = time; scanned = broken = 0; sections.clear(); started = clock.getAsLong(); } }
	public boolean available() { return scanned < scanLimit && broken < breakLimit && clock.getAsLong() - started < allowance; }
	public boolean scan() { if (!available()) return false; scanned++; return true; }
	public void broke() { broken++; }
	/** Tracks up to four 16-block sections per tick; sections already tracked stay allowed. */
	public boolean section(int x, int y, int z) { return section(null, x, y, z); }
	public boolean section(Object world, int x, int y, int z) {
			// Packs section coordinates into one long: x takes the top 22 bits, z the next 22 and
			// y the low 20. The masks wrap negative coordinates into those fields.
			int yy = y >> 4 & 0xfffff, zz = z >> 4 & 0x3fffff, xx = x >> 4 & 0x3fffff;
			Section section = new Section(world, ((long) xx << 42) | ((long) zz << 20) | yy);
		if (sections.contains(section)) return true;
		if (sections.size() >= SECTIONS) return false;
		sections.add(section); return true;
	}
	public int sectionCount() { return sections.size(); }
	public int remainingBreaks() { return Math.max(0, breakLimit - broken); }
}
