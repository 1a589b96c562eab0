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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** While sealed, transformations are reverted every tick and the gear effect is refused. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TransformationSeal {
    /**
     * The persistent long key holds the game time at which the seal ends.
     */
    public static final String UNTIL = "NewEraWifiSeal178";

    public static boolean locked(Entity entity) {
        // The seal holds only while the stored end tick is strictly later than the level's current
        // game time. A missing key reads as 0.
        return entity != null && entity.getPersistentData().m_128454_(UNTIL)
                > entity.m_9236_().m_46467_();
    }

    /** True while the living entity holds any transformation that the seal strips. */
    public static boolean transformed(LivingEntity living) {
        // A null entity, or one that fails m_6084_, counts as not transformed.
        if (living == null || !living.m_6084_()) return false;
        if (FenrirController.transformed(living)) return true;
        if (living instanceof LegendEntity legend
                && legend.profile() == Profile.LOKI && legend.dragon()) return true;
        if (living instanceof ImuEntity imu && imu.transformed()) return true;
        if (living instanceof ServerPlayer player && FlameAbility.avatar(player) != null) return true;
        FruitForms.State fruit = FruitForms.state(living);
        // Fruit kinds 1, 2, 4–7 and 13 count, and every other kind does not.
        if (fruit != null && (fruit.kind() == 1 || fruit.kind() == 2
                || fruit.kind() >= 4 && fruit.kind() <= 7 || fruit.kind() == 13)) return true;
        if (living.m_21023_(MinepieceModMobEffects.GEAR.get())) return true;
        AttributeInstance form = living.m_21051_(MinepieceModAttributes.FORM.get());
        // The FORM attribute counts only when it is above 0 and ReturnCharactorDevilFrutiProcedure
        // returns a non-empty stack.
        return form != null && form.m_22115_() > 0D
                && !ReturnCharactorDevilFrutiProcedure.execute(living).m_41619_();
    }

    /**
     * Seals for WIFI_LOCK (1200) ticks from now, strips forms at once, and syncs the seal to
     * clients. Calling it again resets the end to now + 1200 instead of adding more time.
     */
    public static void apply(LivingEntity target) {
        if (target.m_9236_().f_46443_) return;
        target.getPersistentData().m_128356_(UNTIL, target.m_9236_().m_46467_()
                + ExpansionPolicy.WIFI_LOCK);
        revert(target);
        ExpansionNetwork.sync(target);
    }

    /**
     * Server-side only. Each kind of transformation is cleared on its own, so several can be
     * removed in one call.
     */
    public static void revert(LivingEntity target) {
        if (target.m_9236_().f_46443_) return;
        if (FenrirController.transformed(target)) FenrirController.clear(target);
        if (target instanceof ServerPlayer player) {
            if (FlameAbility.avatar(player) != null) FlameAbility.stop(player);
            FruitForms.State fruit = FruitForms.state(player);
            // Fruit kinds 8 and 9 are left alone. Any other fruit state ends the possession
            // session first and then stops the player's morph.
            if (fruit != null && fruit.kind() != 8 && fruit.kind() != 9) {
                if (Possession.session(player) != null) Possession.end(player);
                PlayerMorphs.stop(player);
            }
        }
        if (target instanceof LegendEntity loki && loki.profile() == Profile.LOKI && loki.dragon()) {
            MinePieceCombat.clearAction(loki);
            loki.setDragonForm(false);
        }
        if (target instanceof ImuEntity imu && imu.transformed()) {
            FormSnapshot.set(imu, "FORM", false);
            HornedWarrior.apply(imu, false);
            imu.m_6210_();
        }
        AttributeInstance form = target.m_21051_(MinepieceModAttributes.FORM.get());
        // Any non-zero FORM value is reset to 0, which is broader than the above-zero test in
        // transformed.
        boolean hadForm = form != null && form.m_22115_() != 0D;
        if (hadForm) form.m_22100_(0D);
        boolean hadGear = target.m_21023_(MinepieceModMobEffects.GEAR.get());
        if (hadGear) {
            target.m_21195_(MinepieceModMobEffects.GEAR.get());
            if (target instanceof LuffyWanoCountryEntity luffy) StandaloneGears.finish(luffy);
        }
        // The fly effect is removed and the entity refreshed only when a gear effect or a form
        // value was actually taken away.
        if (hadGear || hadForm) {
            target.m_21195_(MinepieceModMobEffects.FLY_EFFECT.get());
            target.m_6210_();
            if (target instanceof LuffyWanoCountryEntity luffy) StandaloneGears.sync(luffy);
        }
    }

    /**
     * Running at the lowest priority means this handler acts after the others, so its denial is
     * the result left on the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_() == MinepieceModMobEffects.GEAR.get()
                && locked(event.getEntity())) event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.m_9236_().f_46443_ && locked(living)) revert(living);
    }

    private TransformationSeal() {}
}
