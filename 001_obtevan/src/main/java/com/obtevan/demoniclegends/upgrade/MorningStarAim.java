/*
 * Picks facing, wind-up target and aim point for an ImuEntity, from its avatar owner when it has
 * one and from its current target otherwise.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MorningStarAim {
  public static boolean canCast(ImuEntity entity) {
    return !entity.m_9236_().f_46443_ && entity.action() == 0 && !MinePieceCombat.skillActive(entity) &&
        (entity.avatarOwner() != null || entity.m_5448_() != null && entity.m_5448_().m_6084_());
  }

  public static float yaw(ImuEntity entity) {
    LivingEntity owner = entity.avatarOwner();
    if (owner != null) return owner.m_146908_();
    LivingEntity target = entity.m_5448_();
    if (target == null) return entity.m_146908_();
    // Target straight along +z gives 0 degrees, and straight along +x gives -90.
    return (float) Math.toDegrees(Math.atan2(entity.m_20185_() - target.m_20185_(), target.m_20189_() - entity.m_20189_()));
  }

  public static LivingEntity windupTarget(ImuEntity entity) {
    return entity.action() == 11 && entity.avatarOwner() != null ? entity.avatarOwner() : entity.m_5448_();
  }

  public static boolean valid(ImuEntity entity, LivingEntity target) {
    return entity.avatarOwner() != null || target != null && target.m_6084_();
  }

  /**
   * With no owner the target must be non-null; valid checks that.
   */
  public static Vec3 point(ImuEntity entity, LivingEntity target) {
    LivingEntity owner = entity.avatarOwner();
    if (owner instanceof ServerPlayer player) {
      // Allies are skipped. A hit target is clipped along the eye-to-cursor ray against its box
      // grown by 0.5, falling back to the cursor point.
      CursorTargets.Aim aim = CursorTargets.aim(player, entity, hit -> !LegendDamage.ally(player, hit), false);
      LivingEntity precise = aim.target();
      return precise == null ? aim.point() : precise.m_20191_().m_82400_(0.5).m_82371_(player.m_146892_(), aim.point()).orElse(aim.point());
    }
    if (owner != null) return Aim.point(owner, 128.0);
    // Without an owner, lead the target by its velocity.
    return target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(5.0));
  }

  private MorningStarAim() {}
}
