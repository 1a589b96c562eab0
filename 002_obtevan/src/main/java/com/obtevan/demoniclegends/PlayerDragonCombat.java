/*
 * Runs a player's Nidhogg avatar through a charged blast, a bite, a held barrage and a claw
 * scratch, keeping every attack's state in the avatar's persistent tag. start or scratch checks
 * that the avatar is idle, resets the counters and begins the action. tick is then called on each
 * update: it raises Ticks, copies the owner's rotation onto the avatar, and fires hits or shots at
 * fixed tick counts. Letting go of input, running out of resource or reaching the tick cap leads
 * to release, which takes effect once per action. snapshot and applySnapshot move the same five
 * keys out of an avatar's tag and back in.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.HashSet;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Player-driven Nidhogg avatar actions on the player's own fruit resource:
 *   type 0  - hold to charge, release fires a Dragon Blast (action 2)
 *   type 1  - bite with two impacts (action 20)
 *   type 2  - hold to barrage (action 22)
 *   Scratch - close-range claw burst (action 21)
 */
public final class PlayerDragonCombat {
  /**
   * Charge stores ticks divided by 60, so 30 ticks gives 0.5; reaching this count forces a
   * release.
   */
  public static final int MAX_CHARGE = 60;
  /**
   * A shot fires every 4 ticks, at ticks 1, 5, …, 77. That is exactly the 20-shot cap before tick
   * 80 ends the barrage.
   */
  public static final int MAX_BARRAGE = 80;
  private static final String PREFIX = "PlayerDragon";

  public static boolean start(ServerPlayer player, LegendEntity avatar, int type) {
    // Refuses, with no state changed, while blocked by sea weakness, on a non-Nidhogg profile, or
    // when another action is running.
    if (SeaWeakness.blocked(player) || avatar.profile() != Profile.NIDHOGG || avatar.action() != 0) return false;
    avatar.m_6710_(null);
    MinePieceBridge.clearAction(avatar);
    CompoundTag tag = avatar.getPersistentData();
    tag.m_128379_(PREFIX + "Released", false);
    tag.m_128405_(PREFIX + "Ticks", 0);
    tag.m_128473_("BarrageAim32");
    tag.m_128405_(PREFIX + "Shots", 0);
    tag.m_128350_(PREFIX + "Charge", 0.0F);
    // HoldUntil starts 12 past the current m_46467_ value. If input does not push it forward in
    // time, tick releases the action.
    tag.m_128356_(PREFIX + "HoldUntil", player.m_9236_().m_46467_() + 12L);
    if (type == 0) {
      avatar.startAction(2);
    } else if (type == 1) {
      avatar.startAction(20);
    } else if (type == 2) {
      Vec3 area = areaAim(player);
      tag.m_128347_(PREFIX + "X", area.f_82479_);
      tag.m_128347_(PREFIX + "Y", area.f_82480_);
      tag.m_128347_(PREFIX + "Z", area.f_82481_);
      avatar.startAction(22);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Acts only while action 2 or 22 runs and is not yet released. A press moves HoldUntil 12 ahead;
   * a release sets it to 0 and fires at once.
   */
  public static void input(ServerPlayer player, boolean down) {
    if (!(FruitAbility.avatar(player) instanceof LegendEntity avatar) || avatar.profile() != Profile.NIDHOGG) return;
    if (avatar.action() != 2 && avatar.action() != 22) return;
    if (avatar.getPersistentData().m_128471_(PREFIX + "Released")) return;
    avatar.getPersistentData().m_128356_(PREFIX + "HoldUntil",
        down ? (player.m_9236_().m_46467_() + 12L) : 0L);
    if (!down) release(player, avatar);
  }

  public static boolean scratch(ServerPlayer player) {
    if (SeaWeakness.blocked(player) || !player.m_6084_() || player.m_5833_()
        || player.m_21023_(MinePieceBridge.effect("stun"))
        || !(FruitAbility.avatar(player) instanceof LegendEntity avatar)
        || avatar.profile() != Profile.NIDHOGG || avatar.action() != 0
        || player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(PREFIX + "M1Ready"))
      return false;
    // Every check above must pass before the 300-point cost is spent, so a refused scratch costs
    // nothing.
    if (!FruitAbility.spend(player, 300.0)) return false;
    // The arm alternates with the player's counter: odd cycles use the right claw and even cycles
    // use the left, so the first scratch is right.
    int cycle = player.getPersistentData().m_128451_("NidhoggArmCycle") + 1;
    player.getPersistentData().m_128405_("NidhoggArmCycle", cycle);
    avatar.getPersistentData().m_128379_("PlayerScratchLeft", (cycle & 1) == 0);
    avatar.m_6710_(null);
    MinePieceBridge.clearAction(avatar);
    avatar.startAction(21);
    avatar.getPersistentData().m_128405_(PREFIX + "Ticks", 0);
    avatar.getPersistentData().m_128405_(PREFIX + "Hits", 0);
    // Puts a 12-unit gate on the next scratch through the player's M1Ready key.
    player.getPersistentData().m_128356_(PREFIX + "M1Ready", player.m_9236_().m_46467_() + 12L);
    return true;
  }

  public static boolean tick(LegendEntity avatar) {
    // Returns false only for a non-Nidhogg avatar or an owner that is not a ServerPlayer; every
    // other path returns true.
    if (avatar.profile() != Profile.NIDHOGG || !(avatar.avatarOwner() instanceof ServerPlayer player))
      return false;
    if (SeaWeakness.blocked(player) || !player.m_6084_() || player.m_21023_(MinePieceBridge.effect("stun"))) {
      avatar.finishExpansionAction();
      return true;
    }
    int action = avatar.action();
    if (action == 0) return true;
    CompoundTag tag = avatar.getPersistentData();
    // Ticks was reset to 0 at start, so the first update after start sees 1.
    int ticks = tag.m_128451_(PREFIX + "Ticks") + 1;
    tag.m_128405_(PREFIX + "Ticks", ticks);
    avatar.m_146922_(player.m_146908_()); avatar.f_20883_ = player.m_146908_();
    avatar.m_5616_(player.m_146908_()); avatar.m_146926_(player.m_146909_());
    avatar.f_19797_ = player.f_19797_;
    avatar.m_6853_(player.m_20096_());
    if (action == 2 || action == 22) {
      if (tag.m_128471_(PREFIX + "Released")) {
        // After release the action keeps running until 12 units past ReleaseTime, then finishes.
        if (player.m_9236_().m_46467_() - tag.m_128454_(PREFIX + "ReleaseTime") >= 12L) {
          avatar.finishExpansionAction();
        }
        return true;
      }
      if (player.m_9236_().m_46467_() > tag.m_128454_(PREFIX + "HoldUntil")) {
        release(player, avatar);
        return true;
      }
      if (action == 2) {
        // Charging costs 100/30 per tick, so a full 60-tick charge spends 200. If the resource
        // runs out, the blast fires with whatever Charge was reached.
        if (!FruitAbility.spend(player, 100.0 / 30.0)) {
          release(player, avatar);
          return true;
        }
        tag.m_128350_(PREFIX + "Charge", Math.min(1.0F, ticks / 60.0F));
        if (ticks >= MAX_CHARGE) release(player, avatar);
      } else {
        // The barrage costs 3.5 per tick, 280 across its full 80 ticks.
        if (!FruitAbility.spend(player, 3.5)) {
          release(player, avatar);
          return true;
        }
        if ((ticks - 1) % 4 == 0) {
          int shots = tag.m_128451_(PREFIX + "Shots");
          if (shots < 20) {
            DragonBarrage.shot(avatar, DragonBarrage.aim(player, avatar), shots);
            tag.m_128405_(PREFIX + "Shots", shots + 1);
          }
        }
        if (ticks >= MAX_BARRAGE) release(player, avatar);
      }
      return true;
    }
    if (action == 21) {
      // The claw lands on tick 6. The shared hit set means an entity inside both areas is damaged
      // once, though both explosions still detonate.
      if (ticks == 6) {
        HashSet<LivingEntity> hit = new HashSet<>();
        boolean left = tag.m_128471_("PlayerScratchLeft");
        Vec3 arm = avatar.rigPoint("nidhogg", left ? "nidhogg_scratch_left" : "nidhogg_scratch_right",
          0.3F, left ? "left_claw" : "right_claw");
        // The claw point keeps the rig's horizontal position but uses the avatar's own Y.
        impact(avatar, new Vec3(arm.f_82479_, avatar.m_20186_(), arm.f_82481_), 22.0, 45.0F, 11.0F, hit);
        // The second point lies 12 ahead horizontally: the look vector has Y zeroed, is normalized
        // and is scaled by 12.
        impact(avatar, avatar.m_20182_().m_82549_(player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(12.0)),
          27.0, 45.0F, 12.0F, hit);
        tag.m_128405_("PlayerScratchImpacts", tag.m_128451_("PlayerScratchImpacts") + 1);
      }
      if (ticks >= 12) avatar.finishExpansionAction();
      return true;
    }
    if (action == 20) {
      // The bite lands on tick 17. Each impact gets its own hit set, so an entity inside both
      // areas takes damage twice.
      if (ticks == 17) {
        Vec3 mouth = avatar.rigPoint("nidhogg", "nidhogg_bite", 0.85F, "mouth");
        impact(avatar, mouth, 22.0, 110.0F, 10.0F);
        impact(avatar, avatar.m_20182_().m_82549_(player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(20.0)),
          24.0, 60.0F, 8.0F);
      }
      if (ticks >= 30) avatar.finishExpansionAction();
      return true;
    }
    // Any other action value is ended at once.
    avatar.finishExpansionAction();
    return true;
  }

  private static void impact(LegendEntity avatar, Vec3 point, double range, float damage, float radius) {
    impact(avatar, point, range, damage, radius, new HashSet<>());
  }

  /**
   * The search range is multiplied by NidhoggScaling.scale and the damage by power; the explosion
   * radius is not scaled. With scale 2 and power 1.5, range 22 becomes 44 and damage 45 becomes
   * 67.5. The box corners reach past the range, so distances beyond it are skipped, as are allies
   * and entities already in hit.
   */
  private static void impact(LegendEntity avatar, Vec3 point, double range, float damage, float radius,
                             HashSet<LivingEntity> hit) {
    ServerLevel level = (ServerLevel) avatar.m_9236_();
    float power = NidhoggScaling.power(avatar);
    double scaledRange = range * NidhoggScaling.scale(avatar);
    float scaledDamage = damage * power;
    for (Map.Entry<LivingEntity, Double> target : BlastTargets.nearby(level,
      new AABB(point, point).m_82400_(scaledRange), point).entrySet()) {
      LivingEntity entity = target.getKey();
      if (target.getValue() > scaledRange || LegendDamage.ally(avatar, entity) || !hit.add(entity)) continue;
      LegendDamage.hit(entity, avatar, avatar.avatarOwner(), scaledDamage);
    }
    ImpactExplosion.detonate(level, avatar, avatar.m_269291_().m_269333_(avatar), point, radius,
      radius * 1.6F, true, false);
  }

  /**
   * Casts up to 112 along the look vector. On a miss it drops straight down up to 256 from the end
   * point. If that misses too, it uses the player's Y at the end point's X and Z.
   */
  private static Vec3 areaAim(ServerPlayer player) {
    Vec3 eye = player.m_146892_();
    Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(112.0));
    BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end,
      ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    Vec3 point = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
    if (block.m_6662_() == HitResult.Type.MISS) {
      BlockHitResult ground = player.m_9236_().m_45547_(new ClipContext(point, point.m_82520_(0.0, -256.0, 0.0),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      point = ground.m_6662_() != HitResult.Type.MISS ? ground.m_82450_()
        : new Vec3(point.f_82479_, player.m_20186_(), point.f_82481_);
    }
    return point;
  }

  private static void release(ServerPlayer player, LegendEntity avatar) {
    CompoundTag tag = avatar.getPersistentData();
    // The Released flag stops a second release, because timeout, spending failure, the tick cap
    // and input can all reach this method.
    if (tag.m_128471_(PREFIX + "Released")) return;
    tag.m_128379_(PREFIX + "Released", true);
    tag.m_128356_(PREFIX + "ReleaseTime", player.m_9236_().m_46467_());
    if (avatar.action() == 2) {
      Vec3 mouth = DragonMouth.position(avatar);
      Vec3 direction = player.m_20154_().m_82541_();
      NidhoggBlast blast = DemonicLegends.BLAST.get().m_20615_(player.m_9236_());
      // The blast counter and sound still happen when entity creation returns null.
      if (blast != null) {
        blast.initializePlayer(avatar, mouth, direction, tag.m_128457_(PREFIX + "Charge"));
        player.m_9236_().m_7967_(blast);
      }
      tag.m_128405_("NidhoggBlastsFired", tag.m_128451_("NidhoggBlastsFired") + 1);
      avatar.m_5496_(SoundEvents.f_11896_, 8.0F, 0.5F);
      // The cooldown index passed is 0 for the blast and 2 for the barrage.
      FruitAbility.cooldown(player, 0);
    } else {
      FruitAbility.cooldown(player, 2);
    }
  }

  public static float animationTime(LegendEntity avatar, float partial) {
    float value = avatar.actionTime(partial);
    if (avatar.avatar() && avatar.profile() == Profile.NIDHOGG && avatar.action() == 2
        && avatar.getPersistentData().m_128471_(PREFIX + "Released")) {
      // Once a blast is released, animation time jumps to 3.0 and advances 1 per 20 units since
      // ReleaseTime; 10 units later it reads 3.5.
      return 3.0F + (avatar.m_9236_().m_46467_()
        - avatar.getPersistentData().m_128454_(PREFIX + "ReleaseTime") + partial) / 20.0F;
    }
    return value;
  }

  public static void snapshot(LegendEntity avatar, CompoundTag target) {
    // Keys absent from the source are skipped, and keys already in the target are overwritten with
    // the m_6426_ result.
    for (String key : new String[]{PREFIX + "Released", PREFIX + "ReleaseTime",
        PREFIX + "Charge", "PlayerScratchLeft", "NidhoggSizeScale"}) {
      Tag tag = avatar.getPersistentData().m_128423_(key);
      if (tag != null) target.m_128365_(key, tag.m_6426_());
    }
  }

  public static void applySnapshot(LivingEntity avatar, CompoundTag source) {
    for (String key : new String[]{PREFIX + "Released", PREFIX + "ReleaseTime",
        PREFIX + "Charge", "PlayerScratchLeft", "NidhoggSizeScale"}) {
      Tag tag = source.m_128423_(key);
      if (tag != null) avatar.getPersistentData().m_128365_(key, tag.m_6426_());
    }
  }
}
