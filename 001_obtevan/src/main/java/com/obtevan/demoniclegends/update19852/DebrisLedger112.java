/*
 * Counts admitted debris by id, by cell and by tick, and refuses new entries past the limits
 * below; callers admit once, test live each tick and remove on exit.
 */
package com.obtevan.demoniclegends.update19852;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Tracks live debris and caps it per world, per chunk and per tick. */
public final class DebrisLedger112 {

    public static final int WORLD = 512;
    public static final int CHUNK = 32;
    public static final int PER_TICK = 64;
    public static final int CHUNK_PER_TICK = 8;
    public static final int LIFETIME = 200;

    private record Entry(long cell, long born) {
    }

    private final Map<UUID, Entry> live = new HashMap<>();
    private final Map<Long, Integer> cells = new HashMap<>();
    /**
     * burst and started count only the current tick and are reset when admit sees a new tick
     * value; remove does not lower them.
     */
    private final Map<Long, Integer> burst = new HashMap<>();
    private long tick = Long.MIN_VALUE;
    private int started;

    public boolean admit(UUID id, long cell, long tick, long born) {
        if (live.containsKey(id)) return true;
        // An id that is already live is accepted with no further check; otherwise the age must lie
        // in [0, 200), so for born 50, tick 249 passes and tick 250 fails.
        if (tick < born || tick - born >= LIFETIME) return false;

        if (this.tick != tick) {
            this.tick = tick;
            started = 0;
            burst.clear();
        }

        // Example: with 8 entries already admitted in one cell this tick, a ninth is refused even
        // though the cell holds fewer than 32.
        if (live.size() >= WORLD
                || cells.getOrDefault(cell, 0) >= CHUNK
                || started >= PER_TICK
                || burst.getOrDefault(cell, 0) >= CHUNK_PER_TICK) {
            return false;
        }

        live.put(id, new Entry(cell, born));
        cells.merge(cell, 1, Integer::sum);
        burst.merge(cell, 1, Integer::sum);
        started++;
        return true;
    }

    public boolean live(UUID id, long now) {
        Entry entry = live.get(id);
        return entry != null && now >= entry.born && now - entry.born < LIFETIME;
    }

    public void remove(UUID id) {
        Entry entry = live.remove(id);
        if (entry == null) return;

        // A count of 1 removes the cell key instead of leaving a zero.
        cells.computeIfPresent(entry.cell, (ignored, count) -> count <= 1 ? null : count - 1);
    }

    public int size() {
        return live.size();
    }
}
