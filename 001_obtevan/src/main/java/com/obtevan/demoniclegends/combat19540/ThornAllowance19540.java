/*
 * Limits how much damage each victim can take from one volley, tracked per volley UUID for 300
 * ticks after that volley's first hit.
 */
package com.obtevan.demoniclegends.combat19540;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class ThornAllowance19540 {
    public static final float LIMIT = 70f;

    /**
     * expires is the game tick at which the entry is dropped. spent holds the total accepted per
     * victim.
     */
    private record Entry(long expires, Map<UUID, Float> spent) {}

    private final Map<UUID, Entry> volleys = new LinkedHashMap<>();

    public float take(UUID volley, UUID victim, long now, float requested) {
        return take(volley, victim, now, requested, LIMIT);
    }

    public float take(UUID volley, UUID victim, long now, float requested, float allowance) {
        // Null ids and requests that are not finite or not positive get 0.
        if (volley == null || victim == null || !Float.isFinite(requested) || requested <= 0f) return 0f;
        // Expired volleys are cleared on every call before the lookup.
        volleys.values().removeIf(entry -> now >= entry.expires());
        Entry entry = volleys.get(volley);
        if (entry == null) {
            // Once 512 volleys are live, a new volley gets 0 instead of an entry.
            if (volleys.size() >= 512) return 0f;
            entry = new Entry(now + 300L, new HashMap<>());
            volleys.put(volley, entry);
        }
        Map<UUID, Float> spent = entry.spent();
        // Each volley tracks at most 192 victims, and a new victim beyond that gets 0.
        if (!spent.containsKey(victim) && spent.size() >= 192) return 0f;
        if (!Float.isFinite(allowance) || allowance <= 0f) return 0f;
        float used = spent.getOrDefault(victim, 0f);
        // The cap is the lower of LIMIT and allowance. With allowance 35, 20 used and 30
        // requested, room is 15, so 15 is accepted and the next hit gets 0.
        float room = Math.max(0f, Math.min(LIMIT, allowance) - used);
        float accepted = Math.min(requested, room);
        spent.put(victim, used + accepted);
        return accepted;
    }

    public void clear() {
        volleys.clear();
    }

    public int size() {
        return volleys.size();
    }
}
