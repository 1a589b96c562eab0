/*
 * Drives fist-based combat for the Davy Jones entity and supplies the basic-skill and gaban checks
 * that other combat code consults. davy runs at most once per game tick per mob and keeps its
 * state in persistent tags: a cast end tick, the next spell tick, a spell rotation index and a
 * count of basic hits since the last spell. Each tick it strips held items and keeps or finds a
 * target. It then either continues a cast, starts a spell or tries a basic attack, and otherwise
 * just closes distance through approach.
 */
package com.obtevan.demoniclegends.update19849;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19832.DavySpeed91;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.mcreator.minepiece.procedures.SkillYamiYamiProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;

public final class Melee109 {
  private Melee109() {
  }

  /**
   * Skill ids 100, 101 and 649 through 658 inclusive count as basic attacks; 648 and 659 do not.
   */
  public static boolean basic(double skill) {
    return skill == 100.0 || skill == 101.0 || skill >= 649.0 && skill <= 658.0;
  }

  public static boolean gabanCasting(Mob mob) {
    if (Swords19526.busy(mob)) {
      return true;
    }
    return MinePieceCombat.skillActive(mob)
        && !basic(mob.getPersistentData().m_128459_("skill"));
  }

  /**
   * Attackers without gaban are never limited; gaban ones pass only on a flat offset (dy exactly
   * 0) while idle, not disabled and not using a skill.
   */
  public static boolean allowGaban(Entity attacker, double dx, double dy, double dz) {
    if (!Swords19526.gaban(attacker)) {
      return true;
    }
    return dy == 0.0 && attacker instanceof Mob mob && !Swords19526.busy(attacker)
        && !Combat19522.disabled(mob) && !MinePieceCombat.skillActive(mob);
  }

  public static void davy(Mob mob) {
    if (!(mob instanceof DavyJonesEntity19518) || !(mob.m_9236_() instanceof ServerLevel level)
        || !mob.m_6084_() || mob.m_21525_()
        || CthulhuController19518.active(mob) || CthulhuController19518.avatar(mob)) {
      return;
    }
    CompoundTag data = mob.getPersistentData();
    long tick = level.m_46467_();
    // Stops a second run in the same game tick from repeating the AI step.
    if (data.m_128441_("DavyTick19849") && data.m_128454_("DavyTick19849") == tick) {
      return;
    }
    data.m_128356_("DavyTick19849", tick);
    DavySpeed91.apply(mob);
    // One-time setup clears leftover cast tags and delays the first spell by 100 ticks.
    if (!data.m_128471_("DavyNativeFists19849")) {
      data.m_128379_("DavyNativeFists19849", true);
      for (String clean : new String[] { "DavyCastEnd19831", "DavyImpact19831", "DavyMelee19831" }) {
        data.m_128473_(clean);
      }
      data.m_128356_("DavySpell19831", tick + 100L);
      MinePieceBridge.clearAction(mob);
      AbyssCombat19536.animate(mob, "empty");
    }
    if (Combat19522.disabled(mob) || SeaWeakness.blocked(mob) || IcePrison.frozen(mob)) {
      if (data.m_128454_("DavyCastEnd19831") != 0L) {
        data.m_128473_("DavyCastEnd19831");
        MinePieceBridge.clearAction(mob);
      }
      return;
    }

    AIActiveProcedure.execute(level, mob);
    if (!mob.m_21205_().m_41619_()) {
      mob.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }
    if (!mob.m_21206_().m_41619_()) {
      mob.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    LivingEntity target = mob.m_5448_();
    if (!enemy(mob, target)) {
      target = null;
      // Searches are spread over ticks by entity id
      if (tick % 10 == Math.floorMod(mob.m_19879_(), 10)) {
        // Squared distance starting at 1024 (32 squared) keeps only candidates within 32 blocks,
        // and the nearest one wins.
        double best = 1024.0;
        for (LivingEntity candidate : EntityQueries90.nearby(level, LivingEntity.class,
            mob.m_20191_().m_82400_(32.0),
            value -> value.m_6095_().m_20674_() != MobCategory.MISC && enemy(mob, value))) {
          double distance = mob.m_20280_(candidate);
          if (distance < best) {
            best = distance;
            target = candidate;
          }
        }
      }
      mob.m_6710_(target);
    }
    if (target == null) {
      if (data.m_128454_("DavyCastEnd19831") != 0L) {
        data.m_128473_("DavyCastEnd19831");
        MinePieceBridge.clearAction(mob);
      }
      return;
    }

    mob.m_21561_(true);
    Combat19522.face(mob, target);
    long castEnd = data.m_128454_("DavyCastEnd19831");
    // An active cast lasts 60 ticks; an end more than 80 ticks ahead, for example after the world
    // clock moved back, counts as stale and is cleared below.
    if (castEnd > tick && castEnd <= tick + 80L) {
      SkillYamiYamiProcedure.execute(level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob);
      approach(mob, target, tick);
      return;
    }
    if (castEnd != 0L) {
      data.m_128473_("DavyCastEnd19831");
      MinePieceBridge.clearAction(mob);
      AbyssCombat19536.animate(mob, "empty");
    }
    if (MinePieceCombat.skillActive(mob)) {
      approach(mob, target, tick);
      return;
    }

    boolean contact = mob.m_20191_().m_82400_(8.0).m_82381_(target.m_20191_());
    long nextSpell = data.m_128454_("DavySpell19831");
    // Same staleness guard for the spell timer: a value more than 600 ticks ahead is pulled back
    // to 100 ticks from now.
    if (nextSpell > tick + 600L) {
      nextSpell = tick + 100L;
      data.m_128356_("DavySpell19831", nextSpell);
    }
    // A spell fires when it is due and the target is outside the 8-block contact box, or after two
    // basic attacks up close.
    if (tick >= nextSpell && (!contact || data.m_128451_("DavyBasics19849") >= 2)) {
      int[] slots = new int[] { 21, 22, 27, 28 };
      // floorMod keeps the index in 0..3 whatever count is stored; a stored 5 gives index 1, slot
      // 22, and then stores 2.
      int rotation = Math.floorMod(data.m_128451_("DavyRotation19831"), slots.length);
      MinePieceBridge.clearAction(mob);
      StartTechniqueEntityProcedure.execute(level, mob, 2.0, slots[rotation], 0.0);
      data.m_128405_("DavyRotation19831", rotation + 1);
      data.m_128405_("DavyBasics19849", 0);
      data.m_128356_("DavyCastEnd19831", tick + 60L);
      // The next spell comes 80 ticks after this cast ends at tick+60.
      data.m_128356_("DavySpell19831", tick + 140L);
      SkillYamiYamiProcedure.execute(level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob);
      return;
    } else if (contact && tick >= data.m_128454_("DavyBasicTry19849") && mob.m_142582_(target)) {
      // Basic attempts are spaced 5 ticks apart, and the counter is capped at 2.
      data.m_128356_("DavyBasicTry19849", tick + 5L);
      CalculateAttackProcedure.execute(level, mob);
      if (basic(data.m_128459_("skill"))) {
        data.m_128405_("DavyBasics19849", Math.min(2, data.m_128451_("DavyBasics19849") + 1));
      }
    }
    approach(mob, target, tick);
  }

  private static boolean enemy(Mob mob, LivingEntity target) {
    return target != null && target.m_6084_()
        && target.m_9236_() == mob.m_9236_() && CombatTargets19546.enemy(mob, target);
  }

  /**
   * Repaths only on the mob's staggered tenth tick and only when the target is outside the 2-block
   * inflated box, so the path is not reissued every tick.
   */
  private static void approach(Mob mob, LivingEntity target, long tick) {
    if (tick % 10 == Math.floorMod(mob.m_19879_(), 10)
        && !mob.m_20191_().m_82400_(2.0).m_82381_(target.m_20191_())) {
      mob.m_21573_().m_5624_(target, 1.35);
    }
  }
}
