/*
 * Runs the Kraken Gatling skill on the server, keeping all cast state in the entity's persistent
 * data. tick starts a cast through begin when the stored skill number equals SKILL, advances the
 * cast age once per game tick, and calls a finish routine once the stored deadline passes. begin
 * spawns one KrakenArmsEntity and records its UUID, which cancel uses to find and discard it;
 * begin calls cancel first, so a restart never leaves an earlier arms entity behind.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19822.GearFive81;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class KrakenGatling {
  public static final int SKILL = 38;

  public static boolean running(LivingEntity entity) {
    return entity.getPersistentData().m_128471_("KrakenCastActive156");
  }

  public static void begin(LivingEntity entity) {
    if (GearFive81.exclusive(entity)) {
      return;
    }
    if (!(entity.m_9236_() instanceof ServerLevel level)
        || !StandaloneGears.five(entity)) {
      return;
    }
    cancel(entity);
    var data = entity.getPersistentData();
    data.m_128379_("KrakenCastActive156", true);
    data.m_128405_("KrakenCastAge156", 0);
    // Stored one tick in the past so the same-tick guard in tick does not skip the tick that
    // called begin: started at tick 1000, the stored 999 differs from 1000 and age becomes 1.
    data.m_128356_("KrakenSkillTick", level.m_46467_() - 1L);
    // Deadline in level ticks; a start at 1000 gives 1160.
    data.m_128356_("KrakenUntil159", level.m_46467_() + KrakenPolicy.DURATION);
    KrakenArmsEntity arms = KrakenRegistry.ARMS.get().m_20615_(level);
    if (arms != null) {
      arms.launch(entity);
      // The UUID is kept only if the level accepted the entity.
      if (level.m_7967_(arms)) {
        data.m_128362_("KrakenCastEffect156", arms.m_20148_());
      }
    }
    GumGumBarrages.animate(entity, false);
    if (entity instanceof ElbaphLuffyEntity luffy) {
      luffy.krakenActive(true);
      luffy.setAnimation("kraken_gatling");
      luffy.setAnimationProcedure("kraken_gatling");
    }
  }

  public static void cancel(LivingEntity entity) {
    if (entity instanceof ElbaphLuffyEntity luffy) {
      luffy.krakenActive(false);
    }
    var data = entity.getPersistentData();
    data.m_128379_("KrakenCastActive156", false);
    // The flag is cleared on either side, but the arms entity is only looked up on a server level,
    // and only removed if the UUID still resolves to a KrakenArmsEntity.
    if (entity.m_9236_() instanceof ServerLevel level
        && data.m_128403_("KrakenCastEffect156")) {
      Entity old = level.m_8791_(data.m_128342_("KrakenCastEffect156"));
      if (old instanceof KrakenArmsEntity) {
        old.m_146870_();
      }
    }
    data.m_128473_("KrakenCastEffect156");
  }

  public static void tick(LivingEntity entity) {
    if (GearFive81.exclusive(entity)) {
      cancel(entity);
      return;
    }
    if (!(entity.m_9236_() instanceof ServerLevel level)
        || !StandaloneGears.five(entity)) {
      return;
    }
    // A player must keep PRESS_Z set for the cast to continue.
    if (entity instanceof Player
        && !entity.getPersistentData().m_128471_("PRESS_Z")) {
      GumGumBarrages.finish(entity);
      return;
    }
    if (!running(entity)) {
      if ((int) entity.getPersistentData().m_128459_("skill") != SKILL) {
        return;
      }
      begin(entity);
    }
    if (entity instanceof ElbaphLuffyEntity luffy) {
      luffy.krakenActive(true);
    }
    var data = entity.getPersistentData();
    // Lets age advance at most once per game tick even if tick runs twice.
    if (data.m_128454_("KrakenSkillTick") == level.m_46467_()) {
      return;
    }
    data.m_128356_("KrakenSkillTick", level.m_46467_());
    int age = data.m_128451_("KrakenCastAge156") + 1;
    data.m_128405_("KrakenCastAge156", age);
    data.m_128347_("cnt1", age);

    var one = entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
    if (one != null) {
      one.m_22100_(-7D);
    }
    var two = entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
    if (two != null) {
      two.m_22100_(3D);
    }
    // Without a stored deadline, the cast ends when age reaches 160.
    boolean over = data.m_128441_("KrakenUntil159")
        ? level.m_46467_() >= data.m_128454_("KrakenUntil159")
        : age >= KrakenPolicy.DURATION;
    if (over) {
      if (entity instanceof LuffyWanoCountryEntity luffy) {
        StandaloneGears.finish(luffy);
      } else {
        GumGumBarrages.finish(entity);
      }
    }
  }

  private KrakenGatling() {
  }
}
