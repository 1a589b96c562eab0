/*
 * Teleports a mob 3 to 5 blocks behind its target, measured along the target's horizontal look
 * direction. It lands at the nearest spot that is in a loaded position and where its moved
 * bounding box has no collisions, then its velocity is cleared. If no spot fits, the mob stays
 * put.
 */
package com.obtevan.demoniclegends.update19831;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KillinghamBlink90 {
  public static void behind(Mob mob, LivingEntity target) {
    Vec3 back = target.m_20154_().m_82542_(1, 0, 1).m_82541_();
    // Distances are tried nearest first; if 3 blocks back is blocked but 4 is free, the mob lands
    // 4 blocks behind.
    for (int block = 3; block <= 5; block++) {
      Vec3 place = target.m_20182_().m_82549_(back.m_82490_(-block));
      if (!mob.m_9236_().m_46805_(BlockPos.m_274446_(place))) continue;
      Vec3 move = place.m_82546_(mob.m_20182_());
      AABB box = mob.m_20191_().m_82386_(move.f_82479_, move.f_82480_, move.f_82481_);
      if (mob.m_9236_().m_45756_(mob, box)) {
        mob.m_6021_(place.f_82479_, place.f_82480_, place.f_82481_);
        mob.m_20256_(Vec3.f_82478_);
        return;
      }
    }
  }

  private KillinghamBlink90() {
  }
}
