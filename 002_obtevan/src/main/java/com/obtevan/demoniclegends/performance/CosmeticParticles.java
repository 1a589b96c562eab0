package com.obtevan.demoniclegends.performance;

import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

/** Server-side particles limited by per-world, per-cell, and per-call budgets. */
public final class CosmeticParticles {
  private static final WeakHashMap<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();

  /**
   * Sends particles only after a nonnegative count has consumed a bounded per-world,
   * local-cell, and per-call grant; a zero count is still passed through as zero.
   */
  public static int send(ServerLevel level, ParticleOptions options, double x, double y, double z,
      int count, double xDist, double yDist, double zDist, double speed) {
    if (count < 0) {
      return 0;
    }
    // A zero count still spends one unit of budget, but zero is what is sent.
    int requested = count == 0 ? 1 : count;
    // Defaults: 256 per world per tick, 64 per cell, 32 per call.
    BurstBudget budget = BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(256, 64, 32));
    int granted = budget.grant(level.m_46467_(), BurstBudget.cell(x, y, z), requested);
    if (granted == 0) {
      return 0;
    }
    return level.m_8767_(options, x, y, z, count == 0 ? 0 : granted, xDist, yDist, zDist, speed);
  }

  private CosmeticParticles() {}
}
