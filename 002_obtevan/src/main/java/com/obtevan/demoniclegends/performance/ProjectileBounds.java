package com.obtevan.demoniclegends.performance;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Unloaded-area policy for projectile advance. */
public final class ProjectileBounds {
  public static boolean loaded(Entity projectile, Vec3 position) {
    return projectile.m_9236_().m_46805_(BlockPos.m_274446_(position));
  }

  /** Returns false and discards the projectile after a server-side next-block chunk miss. */
  public static boolean guard(Entity projectile) {
    if (projectile.m_9236_().f_46443_) {
      return true;
    }
    if (loaded(projectile, projectile.m_20182_().m_82549_(projectile.m_20184_()))) {
      return true;
    }
    projectile.m_146870_();
    return false;
  }

  private ProjectileBounds() {}
}
