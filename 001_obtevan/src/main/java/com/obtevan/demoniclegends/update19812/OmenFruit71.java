/*
 * Runs a timed Omen Armor skill for fruit kind 4 in Kirin form. cast() stores an expiry time on
 * the player and sets FLAG on the Kirin avatar, then publish() sends the changed form state to the
 * player and to clients tracking the player. While active() holds, the lowest-priority hurt
 * handler scales damage dealt and taken through OmenSkillRules71.damage. tick() clears the expiry
 * and flag once active() turns false; death and dimension change also clear them with a
 * re-publish, while login and logout clear them silently. capture() and apply() copy FLAG between
 * a Kirin's persistent data and a CompoundTag snapshot.
 */
package com.obtevan.demoniclegends.update19812;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.thorns.ThornAbilities;
import com.obtevan.demoniclegends.upgrade.KirinEntity;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class OmenFruit71 {
	/**
	 * FLAG is a boolean kept on the Kirin avatar and in the published render tag; UNTIL is a long
	 * on the player holding the game time at which the armor ends.
	 */
	public static final String FLAG = "KirinOmenArmor19812", UNTIL = "KirinOmenUntil19812";

	private OmenFruit71() {
	}

	/**
	 * All four conditions must hold: the stored expiry lies after the current game time, fruit
	 * kind is 4, the current avatar is a KirinEntity, and the player is alive and not a spectator.
	 */
	public static boolean active(ServerPlayer player) {
		return OmenSkillRules71.active(player.getPersistentData().m_128454_(UNTIL),
				player.m_9236_().m_46467_(), FruitAbility.kind(player) == 4,
				FruitAbility.avatar(player) instanceof KirinEntity,
				player.m_6084_() && !player.m_5833_());
	}

	/**
	 * Only fruit 4 with slot OmenSkillRules71.INDEX (2) is handled here; every other fruit and
	 * slot pair is passed to ThornAbilities.cast. Returns true only when the armor starts.
	 */
	public static boolean cast(ServerPlayer player, int fruit, int slot) {
		if (fruit != 4 || slot != OmenSkillRules71.INDEX)
			return ThornAbilities.cast(player, fruit, slot);
		if (FruitAbility.kind(player) != 4 || !player.m_6084_() || player.m_5833_())
			return false;
		// A cast while the armor is active is refused with an action-bar message, so the expiry is
		// never extended.
		if (active(player)) {
			player.m_5661_(Component.m_237113_("Omen Armor is already active."), true);
			return false;
		}
		Entity avatar = FruitAbility.avatar(player);
		// With no avatar the player is transformed first. The saved index minus the index after
		// transform (2 before and 0 after gives 2) is passed to FruitAbility.select.
		if (avatar == null) {
			int selected = FruitAbility.selected(player);
			if (!PlayerMorphs.transform(player))
				return false;
			FruitAbility.select(player, selected - FruitAbility.selected(player));
			avatar = FruitAbility.avatar(player);
		}
		// Covers an avatar of another type, or a transform that succeeded but still left no
		// avatar.
		if (!(avatar instanceof KirinEntity kirin)) {
			player.m_5661_(Component.m_237113_("Omen Armor requires your Kirin form."), true);
			return false;
		}
		// Expiry is current time plus DURATION: at time 10,000 it is 10,600, and since active()
		// needs until > now the armor holds for 600 ticks, the 30 seconds in the message at 20
		// ticks per second.
		player.getPersistentData().m_128356_(UNTIL, player.m_9236_().m_46467_()
				+ OmenSkillRules71.DURATION);
		// Set before publish(), which writes the same value into the render tag it sends.
		kirin.getPersistentData().m_128379_(FLAG, true);
		publish(player, kirin, true);
		player.m_5661_(Component.m_237113_(
				"Omen Armor: +30% damage and 30% less incoming damage for 30 seconds."), true);
		return true;
	}

	/**
	 * Because && binds tighter than ||, energy-fruit callers always get true; otherwise only a
	 * Kirin with FLAG set does.
	 */
	public static boolean visual(LivingEntity entity, boolean energyFruit) {
		return energyFruit || entity instanceof KirinEntity
				&& entity.getPersistentData().m_128471_(FLAG);
	}

	/**
	 * Only a KirinEntity writes FLAG; for any other entity the tag comes back unchanged. Returns
	 * the same tag it was given.
	 */
	public static CompoundTag capture(LivingEntity entity, CompoundTag state) {
		if (entity instanceof KirinEntity)
			state.m_128379_(FLAG, entity.getPersistentData().m_128471_(FLAG));
		return state;
	}

	/**
	 * Counterpart of capture(); entities that are not KirinEntity are left untouched.
	 */
	public static void apply(LivingEntity entity, CompoundTag state) {
		if (entity instanceof KirinEntity)
			entity.getPersistentData().m_128379_(FLAG, state.m_128471_(FLAG));
	}

	/**
	 * Refreshes the form with FruitForms.update, then goes on only if a state exists with kind 4.
	 * It rebuilds the State record with every field kept except the render tag, which is the
	 * m_6426_ result with FLAG set. The new state is applied on the server and sent to the player
	 * and every client tracking the player.
	 */
	private static void publish(ServerPlayer player, KirinEntity kirin, boolean active) {
		FruitForms.update(player, kirin);
		FruitForms.State state = FruitForms.state(player);
		if (state == null || state.kind() != 4)
			return;
		CompoundTag render = state.render().m_6426_();
		render.m_128379_(FLAG, active);
		state = new FruitForms.State(state.playerId(), state.playerUUID(), state.kind(),
				state.rigId(), state.width(), state.height(), state.eye(), state.camera(), render);
		FruitForms.apply(player, state);
		FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				state);
	}

	/**
	 * Removing UNTIL stops tick() from calling clear again. The flag is reset only if the current
	 * avatar is a Kirin, and notify false skips the network publish.
	 */
	private static void clear(ServerPlayer player, boolean notify) {
		player.getPersistentData().m_128473_(UNTIL);
		if (FruitAbility.avatar(player) instanceof KirinEntity kirin) {
			kirin.getPersistentData().m_128379_(FLAG, false);
			if (notify)
				publish(player, kirin, false);
		}
	}

	/**
	 * Maps the damage source's causing entity to a ServerPlayer: either the player itself or the
	 * ZoanForms owner of a Kirin. Anything else, including null, gives null.
	 */
	private static ServerPlayer owner(Entity entity) {
		if (entity instanceof ServerPlayer player)
			return player;
		if (entity instanceof KirinEntity kirin && ZoanForms.owner(kirin) instanceof ServerPlayer player)
			return player;
		return null;
	}

	/**
	 * LOWEST priority lets handlers with higher priority change the amount before this scaling is
	 * applied to it.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void hurt(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().f_46443_)
			return;
		ServerPlayer attacker = owner(event.getSource().m_7639_());
		// Both sides may be active at once: 10 damage becomes 10 × 1.30 × 0.70 = 9.1.
		boolean attackerActive = attacker != null && active(attacker);
		boolean victimActive = event.getEntity() instanceof ServerPlayer player && active(player);
		if (!attackerActive && !victimActive)
			return;
		event.setAmount(OmenSkillRules71.damage(event.getAmount(), attackerActive, victimActive));
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END
				|| !(event.player instanceof ServerPlayer player))
			return;
		if (player.getPersistentData().m_128441_(UNTIL) && !active(player))
			clear(player, true);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player, true);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player, false);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player, false);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			clear(player, true);
	}
}
