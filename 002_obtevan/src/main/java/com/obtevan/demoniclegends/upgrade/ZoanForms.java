/*
 * Turns a player into a creature form and back. fruitKind maps a held item to a form kind, and
 * create spawns the matching mob tagged with its owner's entity id. started and stopped add and
 * remove health and speed modifiers and save or restore covenant and regeneration state in the
 * player's persistent data. update sends a form state to the player and to trackers. While a form
 * is active, cast starts elder skills, tick drives fruit combat for owned mobs, and syncMovement
 * pins the player to an underground elder until endMovement restores the saved physics flags.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.ElderLandEntity;
import com.obtevan.demoniclegends.elders.ElderRegistry;

import java.util.UUID;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ZoanForms {
  /**
   * Returns 5, 6 or 7 for the three recognised upgrade items and 0 for any other stack. The checks
   * run in order, so the first match wins.
   */
  public static int fruitKind(ItemStack stack) {
    return stack.m_150930_(UpgradeRegistry.ITSUMADE.get()) ? 5
      : stack.m_150930_(UpgradeRegistry.FENGXI.get()) ? 6
        : stack.m_150930_(UpgradeRegistry.SANDWORM.get()) ? 7 : 0;
  }

  /**
   * Wraps createClient and records the player's entity id under ZoanOwner so that owner can find
   * the player later. An unknown kind returns null and nothing is tagged.
   */
  public static Mob create(ServerPlayer player, int kind) {
    Mob entity = createClient(player.m_9236_(), kind);
    if (entity != null) entity.getPersistentData().m_128405_("ZoanOwner", player.m_19879_());
    return entity;
  }

  /**
   * Builds an unowned form mob for kinds 4 to 9. Any other kind, including 1 to 3, yields null, so
   * callers must handle null.
   */
  public static Mob createClient(Level level, int kind) {
    return switch (kind) {
      case 4 -> UpgradeRegistry.KIRIN.get().m_20615_(level);
      case 5 -> ElderRegistry.MARS.get().m_20615_(level);
      case 6 -> ElderRegistry.WARCURY.get().m_20615_(level);
      case 7 -> ElderRegistry.WORM.get().m_20615_(level);
      case 8 -> DemonicLegends.TYPES.get(Profile.LOKI).get().m_20615_(level);
      case 9 -> DemonicLegends.TYPES.get(Profile.ROCKS).get().m_20615_(level);
      default -> null;
    };
  }

  /**
   * Looks up the ZoanOwner id in the entity's own level. The result is null when that id names no
   * living entity there.
   */
  public static LivingEntity owner(LivingEntity entity) {
    return entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_("ZoanOwner")) instanceof LivingEntity living
      ? living : null;
  }

  /**
   * For kind 1, when the player's fruit kind is not already 1, saves DomiCovenant and any
   * regeneration effect so that stopped can put them back.
   */
  public static void started(ServerPlayer player, int kind) {
    if (kind == 1 && FruitAbility.kind(player) != 1) {
      var data = player.getPersistentData();
      data.m_128379_("ImuPreviousCovenant", data.m_128471_("DomiCovenant"));
      var regen = player.m_21124_(MobEffects.f_19605_);
      if (regen != null) data.m_128365_("ImuPreviousRegen", regen.m_19555_(new CompoundTag()));
      data.m_128379_("ImuCovenantForm", true);
    }
    // Example: kind 6 gives 1.5, kind 7 gives 1.35 through the kind >= 5 branch, and kind 1 gives
    // 1.25. Kinds 3 and 4 give 1.0, which skips the health change.
    var multiplier = kind == 2 || kind == 6 ? 1.5 : kind >= 5 ? 1.35 : kind == 1 ? 1.25 : 1.0;
    if (multiplier > 1.0) {
      player.getPersistentData().m_128347_("ZoanDurabilityBaseMax", player.m_21233_());
      player.getPersistentData().m_128347_("ZoanDurabilityMultiplier", multiplier);
      // keep the same health fraction after the max health changes
      var proportion = player.m_21223_() / player.m_21233_();
      // The modifier adds the multiplier minus one as a total multiplier. So 20 max health at 1.5
      // becomes 30, and a player at 10 health is set to 15 by the proportion line below.
      player.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier(DEFENCE, "Zoan durability", multiplier - 1,
        AttributeModifier.Operation.MULTIPLY_TOTAL));
      player.m_21153_(player.m_21233_() * proportion);
    }
    // Kind 4 also gets a 0.65 total multiplier on movement speed.
    if (kind == 4)
      player.m_21051_(Attributes.f_22279_).m_22125_(new AttributeModifier(SPEED, "Kirin gallop", .65,
        AttributeModifier.Operation.MULTIPLY_TOTAL));
  }

  /**
   * Undoes started. Holders whose fruit kind is not 1 get the saved covenant and regeneration
   * back. Kind 1 holders have the saved keys dropped and get the covenant again through
   * ImuFruitCovenant.
   */
  public static void stopped(ServerPlayer player) {
    var data = player.getPersistentData();
    if (data.m_128471_("ImuCovenantForm") && FruitAbility.kind(player) != 1) {
      // The form's regeneration is cleared before the saved effect, if any, is reapplied.
      player.m_21195_(MobEffects.f_19605_);
      if (data.m_128441_("ImuPreviousRegen")) {
        var previous = MobEffectInstance.m_19560_(data.m_128469_("ImuPreviousRegen"));
        if (previous != null) player.m_7292_(previous);
      }
      data.m_128379_("DomiCovenant", data.m_128471_("ImuPreviousCovenant"));
      for (var key : new String[]{"ImuCovenantForm", "ImuPreviousCovenant", "ImuPreviousRegen", "ImuCovenantLevel"})
        data.m_128473_(key);
    }
    if (FruitAbility.kind(player) == 1) {
      for (var key : new String[]{"ImuCovenantForm", "ImuPreviousCovenant", "ImuPreviousRegen"})
        data.m_128473_(key);
      ImuFruitCovenant.grant(player);
    }
    // The proportion is taken before the modifiers are removed, and the max with 1 avoids dividing
    // by zero. Example: 15 of 30 health becomes 10 of 20 once the 1.5 modifier goes.
    var proportion = player.m_21223_() / Math.max(1f, player.m_21233_());
    // Removal uses the fixed UUIDs, so it works whichever kind added the modifiers.
    player.m_21051_(Attributes.f_22276_).m_22120_(DEFENCE);
    player.m_21051_(Attributes.f_22279_).m_22120_(SPEED);
    player.m_21153_(player.m_21233_() * proportion);
    player.getPersistentData().m_128473_("ZoanDurabilityBaseMax");
    player.getPersistentData().m_128473_("ZoanDurabilityMultiplier");
  }

  /**
   * Uses kind 8 for a LOKI legend and kind 9 when the entity carries RocksClothing, with 9 taking
   * priority over 8. A new FruitForms state is applied and sent only when it differs from the
   * current one, so repeated calls with unchanged data do nothing.
   */
  public static void update(ServerPlayer player, LivingEntity entity) {
    var kind = player.getPersistentData().m_128451_("LegendsFruitFormKind");
    if (entity instanceof LegendEntity legend && legend.profile() == Profile.LOKI) kind = 8;
    if (entity.getPersistentData().m_128471_("RocksClothing"))
      kind = 9;
    var normal = entity.m_6972_(Pose.STANDING);
    // Kind 9 uses fixed dimensions of 0.6 by 1.8 instead of the entity's standing size.
    var width = kind == 9 ? .6f : normal.f_20377_;
    var height = kind == 9 ? 1.8f : normal.f_20378_;
    var nbt = FormSnapshot.capture(entity);
    nbt.m_128359_("NativeClip", entity instanceof IAnimatableEntity animatable ? animatable.getSyncedAnimation() : "");
    var loki159 = kind == 8 && LokiSkinRule.enabled(player);
    if (kind == 8) nbt.m_128379_("LokiPlayerSkin159", loki159);
    if (entity instanceof Mob mob && mob.m_5448_() != null)
      nbt.m_128405_("Target", mob.m_5448_().m_19879_());
    nbt.m_128379_("Flying", player.m_150110_().f_35935_ && !player.m_20096_());
    nbt.m_128379_("ElderUnderground", entity.getPersistentData().m_128471_("ElderUnderground"));
    // The third value is 0.9 or 0.78 of LOKI's height for kind 8, depending on the skin rule.
    // Otherwise it is 0.82 of the height for kind 4 and 0.78 for the rest. The fourth value is 128
    // for kinds 2 and 8, else the height times 1.8 with a floor of 4, so height 3 gives 5.4 and
    // height 2 gives 4.
    var state = new FruitForms.State(player.m_19879_(), player.m_20148_(), kind, entity.m_19879_(), width, height,
      kind == 8 ? (loki159 ? .9f : .78f) * Profile.LOKI.height
        : height * (kind == 4 ? .82f : .78f),
      kind == 2 || kind == 8 ? 128 : Math.max(4, height * 1.8), nbt);
    if (state.equals(FruitForms.state(player))) return;
    FruitForms.apply(player, state);
    FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
  }

  /**
   * Starts a skill only for an idle elder form, one whose skill is 0. Slot 0 picks the first id,
   * slot 1 the second and any other slot the third. A target is required except for WARCURY slot
   * 2.
   */
  public static boolean cast(ServerPlayer player, Mob self, int slot) {
    if (!(self instanceof ElderForm) || self.getPersistentData().m_128459_("skill") != 0) return false;
    var target = Aim.target(player, self, 200, 12);
    // The target is set even when null, so a failed aim clears the mob's target before the early
    // return.
    self.m_6710_(target);
    if (target == null && !(((ElderForm) self).elderKind() == ElderForm.Kind.WARCURY && slot == 2)) return false;
    // The switch has no default, so it must cover every ElderForm.Kind constant.
    int id = switch (((ElderForm) self).elderKind()) {
      case WORM -> slot == 0 ? 9140 : slot == 1 ? 9141 : 9142;
      case MARS -> slot == 0 ? 9160 : slot == 1 ? 9161 : 9162;
      case WARCURY -> slot == 0 ? 9151 : slot == 1 ? 9150 : 9170;
    };
    ElderCombat.begin(self, id);
    return true;
  }

  /**
   * Returns false when the owner is not a server player. Otherwise runs fruit combat while a skill
   * is active and ElderCombat is not handling it natively.
   */
  public static boolean tick(Mob self) {
    if (!(owner(self) instanceof ServerPlayer player)) return false;
    if (self.getPersistentData().m_128459_("skill") != 0 && !ElderCombat.nativeSkill(player.m_9236_(), self))
      ElderFruitCombat.tick(player, self);
    return true;
  }

  public static void syncMovement(ServerPlayer player, Mob form) {
    if (!(form instanceof ElderForm)) return;
    var data = player.getPersistentData();
    // The original flags are stored only on the first underground tick, guarded by
    // LegendsElderMove, so later ticks never overwrite them with the forced values.
    if (form.getPersistentData().m_128471_("ElderUnderground")) {
      if (!data.m_128471_("LegendsElderMove")) {
        data.m_128379_("LegendsElderMove", true);
        data.m_128379_("LegendsElderNoPhysics", player.f_19794_);
        data.m_128379_("LegendsElderNoGravity", player.m_20068_());
      }
      // Each underground tick disables physics and gravity, zeroes velocity and teleports the
      // player onto the form.
      player.f_19794_ = true;
      player.m_20242_(true);
      player.m_20256_(Vec3.f_82478_);
      player.f_8906_.m_9774_(form.m_20185_(), form.m_20186_(), form.m_20189_(), player.m_146908_(), player.m_146909_());
    } else if (data.m_128471_("LegendsElderMove")) endMovement(player, form);
    // During skill 9150, which WARCURY casts from slot 1, the form's velocity is copied onto the
    // player.
    if (form.getPersistentData().m_128459_("skill") == 9150) {
      var velocity = form.m_20184_();
      player.m_20256_(velocity);
      EntityVectorProcedure.execute(player, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
    }
  }

  /**
   * Does nothing unless syncMovement saved flags. Otherwise restores them and teleports the player
   * to the form, raised to ElderSurfaceY when the form is below it. ElderSurfaceY reads as 0 when
   * absent.
   */
  public static void endMovement(ServerPlayer player, LivingEntity form) {
    var data = player.getPersistentData();
    if (!data.m_128471_("LegendsElderMove")) return;
    var surface = form.getPersistentData().m_128459_("ElderSurfaceY");
    player.f_19794_ = data.m_128471_("LegendsElderNoPhysics");
    player.m_20242_(data.m_128471_("LegendsElderNoGravity"));
    player.f_8906_.m_9774_(form.m_20185_(), Math.max(surface, form.m_20186_()), form.m_20189_(), player.m_146908_(),
      player.m_146909_());
    // Clearing these keys lets the next underground phase save fresh flags.
    for (var key : new String[]{"LegendsElderMove", "LegendsElderNoPhysics", "LegendsElderNoGravity"}) data.m_128473_(key);
  }

  /**
   * Fixed UUIDs let stopped remove exactly the modifiers that started added.
   */
  private static final UUID DEFENCE = UUID.fromString("42011da9-c7b2-4c81-a5e8-68ff11500a01");
  private static final UUID SPEED = UUID.fromString("42011da9-c7b2-4c81-a5e8-68ff11500a02");
}
