package com.obtevan.demoniclegends.gear5;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.LivingEntity;

public final class GiantStep {
  /** Starts the giant slam in its step variant. */
  public static boolean begin(LuffyWanoCountryEntity luffy, LivingEntity anchor) {
    // The true flag marks the step variant.
    return GiantSlam.begin(luffy, anchor, true);
  }

  /** Whether a step-variant giant slam is in progress. */
  public static boolean running(LivingEntity luffy) {
    // False for a giant slam started without the step flag.
    return GiantSlam.running(luffy) && GiantSlam.step(luffy);
  }

  private GiantStep() {}
}
