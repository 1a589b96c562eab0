/*
 * Shares per-tick particle allowances across three limits: a total, a per-cell limit and a
 * per-call limit. All counts reset whenever the tick passed in changes.
 */
package com.obtevan.demoniclegends.performance;

import java.util.HashMap;

/** Tick-scoped global/per-cell/per-call allocator for nonessential particle bursts. */
public final class BurstBudget {
  private final int totalLimit;
  private final int cellLimit;
  private final int callLimit;
  /**
   * The sentinel value makes the first `grant` call always start a fresh tick.
   */
  private long tick = Long.MIN_VALUE;
  private int used;
  private final HashMap<Long, Integer> cells = new HashMap<>();

  public BurstBudget(int totalLimit, int cellLimit, int callLimit) {
    this.totalLimit = totalLimit;
    this.cellLimit = cellLimit;
    this.callLimit = callLimit;
  }

  /** Returns how many of the requested particles may be sent in this tick and cell. */
  public int grant(long currentTick, long cell, int requestedAfterDistance) {
    if (currentTick != tick) {
      tick = currentTick;
      used = 0;
      cells.clear();
    }
    if (requestedAfterDistance <= 0) {
      return 0;
    }
    int inCell = cells.getOrDefault(cell, 0);
    // Takes the smallest of the request, the call limit and the room left. For example, with
    // limits 256/64/32, used = 250, inCell = 10 and a request of 40: min(40, 32) = 32 and min(6,
    // 54) = 6, so it grants 6.
    int granted = Math.max(0, Math.min(Math.min(requestedAfterDistance, callLimit),
        Math.min(totalLimit - used, cellLimit - inCell)));
    if (granted > 0) {
      used += granted;
      cells.put(cell, inCell + granted);
    }
    return granted;
  }

  /**
   * Packs 16-block cell coordinates into 21 bits each. Negative cells wrap inside their field, so
   * x = −1 gives 0x1FFFFF.
   */
  public static long cell(double x, double y, double z) {
    return ((long) Math.floor(x / 16D) & 0x1FFFFFL) << 42
        | ((long) Math.floor(y / 16D) & 0x1FFFFFL) << 21
        | ((long) Math.floor(z / 16D) & 0x1FFFFFL);
  }
}
