/*
 * Lets a player who holds a given devil fruit summon a flaming dragon avatar entity. The entity
 * copies the player's position, takes move commands, and is removed when its time runs out. The
 * link between the two is a UUID under "FlamingDragonAvatar" in player data, plus end, cooldown
 * and per-move ready times stored as game ticks. Each way the avatar can end goes through stop, so
 * the 600-tick cooldown is set every time, except on a dimension change, where the key is cleared
 * directly.
 */
package com.obtevan.demoniclegends;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FlameAbility {
    /**
     * Hybrid form means the form attribute exists on the player and equals exactly 1.0.
     */
    public static boolean fruitAndHybrid(ServerPlayer player) {
        boolean fruit = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerDevilFruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get())).orElse(false);
        return fruit && player.m_21051_(MinepieceModAttributes.FORM.get()) != null && player.m_21133_(MinepieceModAttributes.FORM.get()) == 1.0D;
    }
    public static boolean unlocked(ServerPlayer player) { return fruitAndHybrid(player) && player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerBounty >= LegendsConfig.FLAME_BOUNTY.get()).orElse(false); }
    /**
     * Returns the avatar only if its UUID resolves and that entity names this same player instance
     * as owner. A stale or foreign entity gives null.
     */
    public static LegendEntity avatar(ServerPlayer player) {
        if (!player.getPersistentData().m_128403_("FlamingDragonAvatar")) return null;
        Entity entity = FormSupport.resolve(player.m_284548_(), player.getPersistentData().m_128342_("FlamingDragonAvatar"));
        LegendEntity legend;
        return entity instanceof LegendEntity && (legend = (LegendEntity)entity).avatarOwner() == player ? legend : null;
    }
    public static void stop(ServerPlayer player) {
        LegendEntity legend = avatar(player);
        if (legend != null) legend.m_146870_();
        player.getPersistentData().m_128473_("FlamingDragonAvatar");
        // Recovery lasts 600 ticks from the moment of stopping. For example, stopping at tick 5600
        // blocks reactivation until tick 6200.
        player.getPersistentData().m_128356_("FlamingDragonCooldown", player.m_9236_().m_46467_() + 600L);
    }
    public static boolean hasFruit(Player player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerDevilFruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get())).orElse(false);
    }
    /**
     * Acts as a toggle: pressing while an avatar exists stops it and counts as success. A player
     * without the fruit is refused silently. A player with the fruit who fails another requirement
     * gets a message.
     */
    public static boolean activate(ServerPlayer player) {
        if (!hasFruit(player)) return false;
        if (!player.m_6084_() || player.m_5833_()) return false;
        if (avatar(player) != null) { stop(player); return true; }
        if (!unlocked(player)) { player.m_5661_(Component.m_237113_("Flaming Dragon requires the Fish-Fish Seiryu fruit, hybrid form, and a bounty of " + LegendsConfig.FLAME_BOUNTY.get() + "."), true); return false; }
        if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("FlamingDragonCooldown")) { player.m_5661_(Component.m_237113_("Flaming Dragon is recovering."), true); return false; }
        LegendEntity avatar = DemonicLegends.TYPES.get(Profile.KAIDO_FLAMING).get().m_20615_(player.m_9236_());
        avatar.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        avatar.setAvatarOwner(player.m_19879_()); avatar.m_21557_(true); avatar.m_20242_(true); avatar.f_19794_ = true;
        // When insertion fails, nothing is written to the player, so no avatar key, effect, end
        // time or cooldown is left behind.
        if (!player.m_284548_().m_7967_(avatar)) return false;
        // The effect lasts 620 ticks, 20 more than the avatar's 600-tick lifetime set below.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 620, 0, false, false));
        player.getPersistentData().m_128362_("FlamingDragonAvatar", avatar.m_20148_());
        // Example: activating at tick 5000 sets the end at 5600, which playerTick then enforces.
        player.getPersistentData().m_128356_("FlamingDragonEnds", player.m_9236_().m_46467_() + 600L);
        player.m_5661_(Component.m_237113_("Flaming Dragon: H stronger Boro Breath \u2022 J inferno pulse \u2022 K Demolition Gust"), true);
        return true;
    }
    public static void attack(ServerPlayer player, int mode) {
        LegendEntity avatar = avatar(player);
        if (avatar == null) return;
        // If the player has lost the requirements or is dead or spectating mid-use, the avatar is
        // ended instead of attacking.
        if (!unlocked(player) || !player.m_6084_() || player.m_5833_()) { stop(player); return; }
        String readyKey = "FlameMoveReady" + mode;
        if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(readyKey)) return;
        // Each mode has its own 100-tick cooldown, and it starts only when ExpansionCombat accepts
        // the move. A refused start can be retried at once.
        if (ExpansionCombat.start(avatar, mode)) player.getPersistentData().m_128356_(readyKey, player.m_9236_().m_46467_() + 100L);
    }
    /**
     * Snaps the avatar to the owner's position, yaw and pitch, and clears its motion and fall
     * distance each call, so it never drifts or takes fall damage on its own. Without an owner it
     * is discarded.
     */
    public static void follow(LegendEntity avatar) {
        LivingEntity owner = avatar.avatarOwner(); if (owner == null) { avatar.m_146870_(); return; }
        avatar.m_146884_(owner.m_20182_()); avatar.m_146922_(owner.m_146908_()); avatar.f_20883_ = owner.m_146908_(); avatar.m_5616_(owner.m_146908_()); avatar.m_146926_(owner.m_146909_());
        avatar.m_20256_(Vec3.f_82478_); avatar.f_19789_ = 0.0F;
    }
    @SubscribeEvent public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && avatar(player) != null) {
            // Runs at the end of the tick. It ends the avatar on death, on losing fruit or hybrid
            // form, or once FlamingDragonEnds is reached.
            if (!player.m_6084_() || !fruitAndHybrid(player) || player.m_9236_().m_46467_() >= player.getPersistentData().m_128454_("FlamingDragonEnds")) stop(player);
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { Player player = event.getEntity(); if (player instanceof ServerPlayer online && avatar(online) != null) stop(online); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The avatar may remain in the old dimension, so every server level is searched before
            // the key is cleared.
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                Entity avatar;
                if (player.getPersistentData().m_128403_("FlamingDragonAvatar") && (avatar = FormSupport.resolve(level, player.getPersistentData().m_128342_("FlamingDragonAvatar"))) != null)
                    avatar.m_146870_();
            }
            player.getPersistentData().m_128473_("FlamingDragonAvatar");
        }
    }
}
