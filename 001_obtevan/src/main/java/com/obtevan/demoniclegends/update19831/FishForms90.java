/*
 * Cycles a fruit user through four forms: 0 base, 1 native form (the FORM attribute), 2 the
 * spawned flaming-dragon avatar, and 3 the avatar's second form. change picks the next form from
 * phase and applies it, with an 8-tick cooldown in persistent data. Tick handlers reset players
 * whose avatar is gone, refresh the size of flaming avatars when their synced FORM changes, and
 * swap an uncontrolled flaming Kaido legend for a KaidouEntity once a fight has ended. Persistent
 * keys FishPhase19831 and FlamingDragonAvatar tie the player to the avatar.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19828.EggSpawns87;
import com.obtevan.demoniclegends.update19844.KaidoForms104;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FishForms90 {
    public static final EntityDataAccessor<Integer> FORM = LegendEntity.FISH_PHASE19831;
    public static void define(LegendEntity entity) { entity.m_20088_().m_135372_(FORM, 0); }
    /**
     * Only the flaming profile in form 2 gets the override model; every other case returns null.
     */
    public static String model(LegendEntity entity) {
        return entity.profile() == Profile.KAIDO_FLAMING
                && entity.m_20088_().m_135370_(FORM) == 2 ? "kaido_full19831" : null;
    }
    /**
     * Wraps 3 back to 0; floorMod keeps negative input in range, so next(-2) is 3.
     */
    public static int next(int phase) { return Math.floorMod(phase + 1, 4); }

    private static void nativeForm(LivingEntity entity, int value) {
        var form = entity.m_21051_(MinepieceModAttributes.FORM.get());
        // Refreshes only when the attribute value actually changes; the texture update runs on
        // every call.
        if (form != null && form.m_22115_() != value) { form.m_22100_(value); entity.m_6210_(); }
        KaidoForms104.texture(entity, value);
    }
    public static int phase(ServerPlayer player) {
        // With a live avatar, a stored phase of 2 reads as 2 and any other stored value as 3, so
        // the avatar's existence decides whether the result is 2 or 3.
        if (FlameAbility.avatar(player) != null) return player.getPersistentData().m_128451_("FishPhase19831") == 2 ? 2 : 3;
        AttributeInstance form = player.m_21051_(MinepieceModAttributes.FORM.get());
        return form != null && form.m_22115_() > 0 ? 1 : 0;
    }
    public static boolean fullUnlocked(ServerPlayer player) {
        return FlameAbility.hasFruit(player)
                && player.getPersistentData().m_128451_("FishPhase19831") == 2;
    }

    /**
     * Returns true whenever the player has the fruit, even if change does nothing because of the
     * seal or the cooldown.
     */
    public static boolean toggle(ServerPlayer player) {
        if (!FlameAbility.hasFruit(player)) return false;
        change(player);
        return true;
    }

    public static void change(ServerPlayer player) {
        if (!FlameAbility.hasFruit(player) || TransformationSeal.locked(player)) return;
        CompoundTag data = player.getPersistentData(); long now = player.m_9236_().m_46467_();
        // The cooldown is set before the bounty check, so a refused attempt still waits; a change
        // at tick 100 allows the next at tick 108.
        if (now < data.m_128454_("FishChange19831")) return;
        data.m_128356_("FishChange19831", now + 8); int next = next(phase(player));
        // Returning to base stops the avatar, clears phase, native form, the m_6842_ flag and the
        // effect granted in form 2.
        if (next == 0) { FlameAbility.stop(player); data.m_128405_("FishPhase19831", 0); nativeForm(player, 0); player.m_6842_(false); player.m_21195_(MobEffects.f_19607_); return; }
        if (next == 1) { nativeForm(player, 1); data.m_128405_("FishPhase19831", 1); return; }
        if (next == 3) {
            double req = Haki82.bounty(player);
            // Players for whom m_7500_ is true skip the bounty requirement.
            if (!player.m_7500_() && req < LegendsConfig.FLAME_BOUNTY.get()) {
                player.m_5661_(Component.m_237113_("Flaming Drum Dragon requires "
                        + LegendsConfig.FLAME_BOUNTY.get() + " bounty."), true); return;
            }
            LegendEntity avatar = FlameAbility.avatar(player);
            if (avatar != null) {
                avatar.m_20088_().m_135381_(FORM, 3); avatar.m_6210_();
                avatar.getPersistentData().m_128379_("BlueDragon19831", false);
                data.m_128405_("FishPhase19831", 3);
            }
            return;
        }
        // The remaining case is next == 2: spawn a flaming-dragon avatar at the player and bind it
        // to them.
        RegistryObject<? extends EntityType<?>> type = DemonicLegends.TYPES.get(Profile.KAIDO_FLAMING);
        LegendEntity avatar = type == null ? null
                : (LegendEntity) type.get().m_20615_(player.m_9236_()); if (avatar == null) return;
        nativeForm(player, 1); avatar.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0);
        avatar.m_21557_(true); avatar.setAvatarOwner(player.m_19879_()); avatar.m_20088_().m_135381_(FORM, 2);
        avatar.m_6210_(); avatar.getPersistentData().m_128379_("BlueDragon19831", true);
        // Owner data, phase 2 and the endless effect are written only if the level accepts the
        // avatar.
        if (!player.m_9236_().m_7967_(avatar)) return;
        data.m_128362_("FlamingDragonAvatar", avatar.m_20148_());
        // Long.MAX_VALUE keeps this avatar from expiring by time.
        data.m_128356_("FlamingDragonEnds", Long.MAX_VALUE);
        data.m_128405_("FishPhase19831", 2); player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, Integer.MAX_VALUE, 0, false, false)); player.m_6842_(true);
    }

    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) { KaidoForms104.tick(event.getEntity()); }

    @SubscribeEvent
    public static void player(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) return;
        // Checked every 20 ticks: a player stored in form 2 or 3 whose avatar is gone is put back
        // to base, as change does for form 0.
        if (player.getPersistentData().m_128451_("FishPhase19831") >= 2
                && FlameAbility.avatar(player) == null) {
            player.getPersistentData().m_128405_("FishPhase19831", 0); nativeForm(player, 0); player.m_6842_(false);
            player.m_21195_(MobEffects.f_19607_);
        }
    }
    @SubscribeEvent
    public static void direct(LivingEvent.LivingTickEvent event) {
        // Handles only flaming-profile legends that are not avatars, on the server, and not marked
        // KaidoOriginal19831.
        if (!(event.getEntity() instanceof LegendEntity avatar && avatar.profile() == Profile.KAIDO_FLAMING
                && !avatar.avatar()) || !(avatar.m_9236_() instanceof ServerLevel level)
                || avatar.getPersistentData().m_128403_("KaidoOriginal19831")) return;
        CompoundTag data = avatar.getPersistentData(); long now = level.m_46467_();
        // The stamp is renewed on every fighting tick, so it records when the fight was last
        // active.
        if (CombatState90.fighting(avatar)) { data.m_128356_("DirectKaidoFight19831", now); return; }
        // Nothing happens before the first fight, and the swap waits 60 ticks after the fight
        // ends.
        if (!data.m_128441_("DirectKaidoFight19831") || now - data.m_128454_("DirectKaidoFight19831") < 60) return;
        var type = MinepieceModEntities.KAIDOU.get();
        KaidouEntity boss = type.m_20615_(level); if (boss == null) return;
        com.obtevan.demoniclegends.update19849.Kaido109.define(boss); // its synced phase, as a loaded Kaido gets it (KaidoData109Mixin)
        boss.m_7678_(avatar.m_20185_(), avatar.m_20186_(), avatar.m_20189_(), avatar.m_146908_(), 0);
        // Carries over the health fraction: an avatar at 150 of 300 gives a boss with 600 max
        // health 300; the max(1f) guards against a zero maximum.
        boss.m_21153_(boss.m_21233_() * avatar.m_21223_() / Math.max(1f, avatar.m_21233_()));
        // The legend is removed only if the boss spawns; otherwise the stamp is reset and the swap
        // is retried 60 ticks later.
        EggSpawns87.mark(boss); if (level.m_7967_(boss)) avatar.m_146870_();
        else data.m_128356_("DirectKaidoFight19831", now);
    }

    @SubscribeEvent
    public static void dimensions(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LegendEntity avatar
                && avatar.profile() == Profile.KAIDO_FLAMING)) return;
        int phase = avatar.m_20088_().m_135370_(FORM); CompoundTag data = avatar.getPersistentData();
        // Remembers the last FORM value so the size refresh runs once per change rather than every
        // tick.
        if (!data.m_128441_("FishDimensions19831") || data.m_128451_("FishDimensions19831") != phase) {
            data.m_128405_("FishDimensions19831", phase); avatar.m_6210_();
        }
    }
    /**
     * Clears the flame and combat-start keys and turns off the m_21557_, m_6842_ and m_20242_
     * flags before returning the boss to native form 0.
     */
    private static void restore(Mob boss) {
        boss.getPersistentData().m_128473_("KaidoFlame19831");
        boss.getPersistentData().m_128473_("KaidoCombatStart19831"); boss.m_21557_(false);
        boss.m_6842_(false); boss.m_20242_(false); nativeForm(boss, 0);
    }

    /**
     * HIGHEST priority cancels the attack before other listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hidden(LivingAttackEvent event) {
        if (KaidoForms104.protectedBody(event.getEntity())) event.setCanceled(true);
    }
    private FishForms90() {}
}
