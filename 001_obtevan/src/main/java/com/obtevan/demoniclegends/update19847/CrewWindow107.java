/*
 * Keeps a capped list of arrival slots and decides who may arrive where. An owner may re-enter an
 * area it holds, and any other owner is refused there until that slot expires; a new slot replaces
 * the owner's previous one.
 */
package com.obtevan.demoniclegends.update19847;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Per-crew arrival memory. A separate area has its own slot; the same area repeats only after its crew's interval.
 */
public final class CrewWindow107 {
    public record Slot(String dimension, String scope, int x, int z, UUID owner, long until) {
    }

    private final List<Slot> slots = new ArrayList<>();
    public static final int MAX = 512;

    public List<Slot> slots() {
        return List.copyOf(slots);
    }

    public void restore(Slot slot) {
        // Casting to long keeps Math.abs correct for Integer.MIN_VALUE, which as an int would stay
        // negative and pass the bound.
        if (slots.size() < MAX
                && slot.dimension() != null && !slot.dimension().isEmpty()
                && slot.scope() != null && !slot.scope().isEmpty()
                && slot.owner() != null
                && Math.abs((long) slot.x()) <= 30_000_000L
                && Math.abs((long) slot.z()) <= 30_000_000L) {
            slots.add(slot);
        }
    }

    public static boolean sameArea(Slot slot, String dimension, String scope, int x, int z) {
        // Example: a slot at 0,0 checked against x = 300, z = 400 gives 90000 + 160000 = 250000 <=
        // 262144, so the area matches even under a different scope.
        long dx = (long) x - slot.x();
        long dz = (long) z - slot.z();
        return slot.dimension().equals(dimension)
                && (slot.scope().equals(scope) || dx * dx + dz * dz <= 512L * 512L);
    }

    public boolean enter(String dimension, String scope, int x, int z, UUID owner, long now, int interval) {
        // interval is clamped to 2400..72000 ticks; slots ending at or before now, or ending more
        // than 72000 ahead of it, are dropped first.
        int span = Math.max(2400, Math.min(72000, interval));
        slots.removeIf(slot -> slot.until() <= now || slot.until() - now > 72000L);
        for (Slot slot : slots) {
            if (slot.owner().equals(owner) && sameArea(slot, dimension, scope, x, z)) {
                return true;
            }
        }
        for (Slot slot : slots) {
            if (sameArea(slot, dimension, scope, x, z)) {
                return false;
            }
        }
        if (slots.size() >= MAX) {
            return false;
        }
        // Each owner keeps at most one slot, and its slot elsewhere is removed only once the new
        // one will surely be added; now = 1000 with span 3600 stores until = 4600.
        slots.removeIf(slot -> slot.owner().equals(owner));
        slots.add(new Slot(dimension, scope, x, z, owner, now + span));
        return true;
    }
}
