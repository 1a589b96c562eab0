/*
 * Refuses a cell within 9 ticks of its last allowed impact, e.g. stamped at 10, refused through
 * 18.
 */
package com.obtevan.demoniclegends.gear5;

import java.util.LinkedHashMap;

/** Per-cell cooldown for barrage terrain impacts, bounded to 256 tracked cells. */
public final class BarrageTerrainBudget {
  private final LinkedHashMap<Long, Long> last = new LinkedHashMap<>();
  public boolean allow(long tick, long cell) {
    Long previous = last.get(cell);
    if (previous != null && tick >= previous && tick - previous < 9) return false;
    // When full, entries over 40 ticks old go first, then the earliest inserted.
    if (last.size() >= 256) { last.entrySet().removeIf(e -> tick - e.getValue() > 40);
      if (last.size() >= 256) last.remove(last.keySet().iterator().next()); }
    last.put(cell, tick); return true;
  }
}
