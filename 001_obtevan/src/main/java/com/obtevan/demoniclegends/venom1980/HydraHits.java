/*
 * Limits how often each of three shoulders can hit a given victim, by counting hits in 54-unit
 * cycles of horizontal reach. Each victim keeps the last cycle each shoulder scored in, and a
 * strike counts only in a newer cycle.
 */
package com.obtevan.demoniclegends.venom1980;

import java.util.HashMap;
import java.util.Map;

public final class HydraHits<T>
{
    // Per victim, the last 54-step cycle in which each of the three shoulders landed a hit.
    private final Map<T, int[]> victims = new HashMap<>();

    public boolean strike(T victim, int shoulder, double horizontalReach)
    {
        if (shoulder < 0 || shoulder >= 3 || !VenomRules.striking(horizontalReach, shoulder)) return false;
        int depth = (int)Math.floor(horizontalReach);
        // Each shoulder's cycles are offset by 18; for example, reach 40.7 on shoulder 1 gives
        // floorDiv(40 - 18, 54) = 0.
        int cycle = Math.floorDiv(depth - shoulder * 18, 54);
        int[] cycles = victims.get(victim);
        if (cycles == null)
        {
            // At most 96 victims are tracked, and new ones beyond that are refused.
            if (victims.size() >= 96) return false;
            // MIN_VALUE sentinels make any first cycle count as newer.
            cycles = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            victims.put(victim, cycles);
        }
        if (cycle <= cycles[shoulder]) return false;
        cycles[shoulder] = cycle;
        return true;
    }

    public int size()
    {
        return victims.size();
    }
}
