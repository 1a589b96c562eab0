/*
 * Runs a dragon's action-22 barrage. tickNpc channels for 100 ticks, firing beams at the target's
 * centre through shot, which fans successive shots sideways. aim provides a player-driven aim
 * point, cached in persistent data so repeated calls within one shot interval reuse it.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.Aim;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class DragonBarrage {
  public static final int CHANNEL_TICKS = 80, SHOT_INTERVAL = 4, MAX_SHOTS = 20;

  public static Vec3 aim(ServerPlayer player, LegendEntity dragon) {
    CompoundTag data = dragon.getPersistentData();
    // The stored point is reused while fewer than SHOT_INTERVAL ticks have passed, so Aim lookups
    // happen at most once per 4 ticks.
    if (data.m_128441_("BarrageAim32")
        && player.m_9236_().m_46467_() - data.m_128454_("BarrageAim32") < SHOT_INTERVAL) {
      return new Vec3(data.m_128459_("BarrageX32"), data.m_128459_("BarrageY32"), data.m_128459_("BarrageZ32"));
    }
    LivingEntity target = Aim.target(player, dragon, 224.0, 1.5);
    Vec3 point = target != null ? target.m_20191_().m_82399_() : Aim.point(player, 224.0);
    data.m_128356_("BarrageAim32", player.m_9236_().m_46467_());
    data.m_128347_("BarrageX32", point.f_82479_);
    data.m_128347_("BarrageY32", point.f_82480_);
    data.m_128347_("BarrageZ32", point.f_82481_);
    return point;
  }

  public static void shot(LegendEntity dragon, Vec3 aim, int shot) {
    Vec3 spawn = DragonMouth.position(dragon);
    Vec3 direction = aim.m_82546_(spawn).m_82541_();
    // Cycles five horizontal lanes: shot % 5 of 0..4 gives -4.4, -2.2, 0, 2.2 and 4.4 blocks, so
    // shots 0, 5, 10 and 15 go straight.
    Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_().m_82490_((shot % 5 - 2) * 2.2);
    Vec3 finalAim = aim.m_82549_(side);
    EnergyBeam beam = (EnergyBeam) ((EntityType) DemonicLegends.ENERGY_BEAM.get()).m_20615_(dragon.m_9236_());
    if (beam != null) {
      beam.initializeFocused(dragon, spawn, finalAim, dragon.avatar() ? 10.0F : 12.0F);
      dragon.m_9236_().m_7967_(beam);
    }
    CompoundTag data = dragon.getPersistentData();
    // Counts up even when no beam was created.
    data.m_128405_("MiniLightningShots", data.m_128451_("MiniLightningShots") + 1);
  }

  public static boolean tickNpc(LegendEntity dragon) {
    // false leaves other actions to the caller; the client gets true but fires nothing.
    if (!dragon.dragon() || dragon.action() != 22) return false;
    if (dragon.m_9236_().f_46443_) return true;
    LivingEntity target = dragon.m_5448_();
    int tick = Math.round(dragon.actionTime(0.0F) * 20.0F);
    if (target == null || !target.m_6084_() || LegendDamage.ally(dragon, target)) {
      dragon.finishExpansionAction();
      return true;
    }
    dragon.face(target);
    dragon.m_21573_().m_26573_();
    // Fire one shot every SHOT_INTERVAL ticks during the channel window.
    if (tick >= 12
        && tick < CHANNEL_TICKS + 12
        && (tick - 12) % SHOT_INTERVAL == 0) {
      shot(dragon, target.m_20191_().m_82399_(), (tick - 12) / SHOT_INTERVAL);
    }
    if (tick >= 100) {
      dragon.finishExpansionAction();
      dragon.getPersistentData().m_128356_("ExpansionRecovery", dragon.m_9236_().m_46467_() + 8);
    }
    return true;
  }
}
