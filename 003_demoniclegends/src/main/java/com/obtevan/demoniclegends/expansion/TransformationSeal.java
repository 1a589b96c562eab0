/*
 * Puts a timed seal on transformations, stored as a game-time expiry under UNTIL in the entity's
 * persistent data. apply sets the expiry WIFI_LOCK ticks ahead, strips any current form, then
 * syncs. While the seal holds, the tick handler reverts the entity every living tick and the
 * effect handler denies GEAR. transformed reports whether an entity is in any of the recognised
 * forms.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TransformationSeal {
  /**
   * ExpansionNetwork.Tracking reads this same key as a literal, so a rename must change both.
   */
  public static final String UNTIL = "NewEraWifiSeal178";

  public static boolean locked(Entity entity) {
    // A missing key reads as 0, so an entity that was never sealed is unlocked.
    return entity != null && entity.getPersistentData().m_128454_(UNTIL) > entity.m_9236_().m_46467_();
  }

  public static boolean transformed(LivingEntity entity) {
    // Null or dead entities count as untransformed.
    if (entity == null || !entity.m_6084_()) return false;
    if (FenrirController.transformed(entity)) return true;
    if (entity instanceof LegendEntity legend
        && legend.profile() == Profile.LOKI
        && legend.dragon()) return true;
    if (entity instanceof ImuEntity imu && imu.transformed()) return true;
    if (entity instanceof ServerPlayer player && FlameAbility.avatar(player) != null) return true;

    FruitForms.State state = FruitForms.state(entity);
    // Only fruit-form kinds 1, 2, 4 to 7 and 13 count; any other kind falls through to the later
    // checks.
    if (state != null
        && (state.kind() == 1
            || state.kind() == 2
            || state.kind() >= 4 && state.kind() <= 7
            || state.kind() == 13)) return true;
    if (entity.m_21023_((MobEffect) MinepieceModMobEffects.GEAR.get())) return true;
    AttributeInstance form = entity.m_21051_((Attribute) MinepieceModAttributes.FORM.get());
    // The FORM attribute counts only when its base is positive and the fruit stack is non-empty.
    return form != null
        && form.m_22115_() > 0.0D
        && !ReturnCharactorDevilFrutiProcedure.execute(entity).m_41619_();
  }

  public static void apply(LivingEntity entity) {
    // The seal is written only on the server.
    if (entity.m_9236_().f_46443_) return;
    entity.getPersistentData().m_128356_(
        UNTIL, entity.m_9236_().m_46467_() + ExpansionPolicy.WIFI_LOCK);
    // Strips forms first and syncs last, so trackers get the new expiry.
    revert(entity);
    ExpansionNetwork.sync(entity);
  }

  public static void revert(LivingEntity entity) {
    if (entity.m_9236_().f_46443_) return;
    // Each form is checked on its own, so an entity in several forms is cleared of all of them in
    // one call.
    if (FenrirController.transformed(entity))
      FenrirController.clear(entity);
    if (entity instanceof ServerPlayer player) {
      if (FlameAbility.avatar(player) != null) FlameAbility.stop(player);
      FruitForms.State state = FruitForms.state(player);
      // kinds 8 and 9 are left untouched
      if (state != null && state.kind() != 8 && state.kind() != 9) {
        if (Possession.session(player) != null) Possession.end(player);
        PlayerMorphs.stop(player);
      }
    }
    if (entity instanceof LegendEntity legend
        && legend.profile() == Profile.LOKI
        && legend.dragon()) {
      MinePieceCombat.clearAction(legend);
      legend.setDragonForm(false);
    }
    if (entity instanceof ImuEntity imu && imu.transformed()) {
      FormSnapshot.set(imu, "FORM", false);
      HornedWarrior.apply(imu, false);
      // Refreshes dimensions so the size matches the reverted form.
      imu.m_6210_();
    }

    AttributeInstance form = entity.m_21051_((Attribute) MinepieceModAttributes.FORM.get());
    // Records whether FORM was non-zero before zeroing it, so the cleanup below runs only if
    // something changed.
    boolean hadForm = form != null && form.m_22115_() != 0.0D;
    if (hadForm) form.m_22100_(0.0D);

    boolean hadGear = entity.m_21023_((MobEffect) MinepieceModMobEffects.GEAR.get());
    if (hadGear) {
      entity.m_21195_((MobEffect) MinepieceModMobEffects.GEAR.get());
      if (entity instanceof LuffyWanoCountryEntity luffy) StandaloneGears.finish(luffy);
    }
    // The fly effect is removed and dimensions refreshed only when gear or a form was actually
    // taken away.
    if (hadGear || hadForm) {
      entity.m_21195_((MobEffect) MinepieceModMobEffects.FLY_EFFECT.get());
      entity.m_6210_();
      if (entity instanceof LuffyWanoCountryEntity luffy) StandaloneGears.sync(luffy);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void effect(MobEffectEvent.Applicable event) {
    if (event.getEffectInstance().m_19544_() == MinepieceModMobEffects.GEAR.get()
        && locked(event.getEntity())) {
      event.setResult(Event.Result.DENY);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(LivingEvent.LivingTickEvent event) {
    LivingEntity entity = event.getEntity();
    // Reverting on every tick while locked catches forms entered again through other paths during
    // the seal.
    if (!entity.m_9236_().f_46443_ && locked(entity)) revert(entity);
  }

  private TransformationSeal() {}
}
