/*
 * Holds entry points for the Saturn boss. Ticking is handed to Spider98 and enemy checks to
 * CombatTargets19546, while hit picks the y values at which an attack lands.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19838.Spider98;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class SaturnBoss90 {
  public static boolean tick(LevelAccessor world, Entity entity) {
    return Spider98.tick(world, entity);
  }

  /**
   * With average 0 only y 18 hits. Otherwise y 12, 16, 20 and so on up to 40 hit, which is eight
   * values.
   */
  public static boolean hit(int average, int y) {
    return average == 0 ? y == 18 : y >= 12 && y <= 40 && (y - 12) % 4 == 0;
  }

  private static boolean isEnemy(SaturnYokaiEntity self, LivingEntity target) {
    return CombatTargets19546.enemy(self, target);
  }

  private SaturnBoss90() {
  }
}
