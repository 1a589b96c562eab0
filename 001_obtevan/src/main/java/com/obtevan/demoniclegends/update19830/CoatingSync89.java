/*
 * Sends each entity's coating flag to the clients tracking it as a type 3 Network89 state, but
 * only when the flag differs from the last one sent. The ticks where f_19797_ is a multiple of 20,
 * effect add, remove and expiry, and target changes all feed sync(). When a player starts tracking
 * an entity, the current state goes straight to that player, bypassing SENT.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19831.Allies90;
import com.obtevan.demoniclegends.update19831.CombatState90;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side coating synchronization for players and relevant mobs. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CoatingSync89 {
	/**
	 * Last value sent per entity; weak keys let removed entities drop out, and server stop clears
	 * it.
	 */
	private static final Map<LivingEntity, Boolean> SENT = new WeakHashMap<>();

	/**
	 * Players always qualify; mobs qualify unless their category is MISC or SpawnControl19521
	 * marks them as an avatar.
	 */
	private static boolean actor(LivingEntity entity) {
		return entity instanceof Player || entity instanceof Mob mob
				&& mob.m_6095_().m_20674_() != MobCategory.MISC
				&& !SpawnControl19521.avatar(entity);
	}

	private static Network89.State state(LivingEntity entity, boolean coated) {
		return new Network89.State(3, entity.m_20148_(), coated ? 1 : 0, 0, "");
	}

	private static void sync(LivingEntity entity, boolean coated) {
		if (!(entity.m_9236_() instanceof ServerLevel) || !entity.isAddedToWorld()
				|| !actor(entity))
			return;
		// put returns the old value, so the first sync for an entity always sends, even when
		// false.
		Boolean previous = SENT.put(entity, coated);
		if (previous == null || previous != coated)
			Network89.tracking(entity, state(entity, coated));
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (!entity.m_9236_().f_46443_ && entity.f_19797_ % 20 == 0)
			sync(entity, Haki82.active(entity, 1)
					&& (entity instanceof Player || CombatState90.fighting(entity)));
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void added(MobEffectEvent.Added event) {
		// Adding the coating effect counts as active right away instead of querying Haki82.active;
		// non-players still need to be fighting.
		if (event.getEffectInstance().m_19544_() == Haki82.effect(1))
			sync(event.getEntity(), event.getEntity() instanceof Player
					|| CombatState90.fighting(event.getEntity()));
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void removed(MobEffectEvent.Remove event) {
		if (event.getEffect() == Haki82.effect(1))
			sync(event.getEntity(), false);
	}

	@SubscribeEvent
	public static void expired(MobEffectEvent.Expired event) {
		if (event.getEffectInstance() != null
				&& event.getEffectInstance().m_19544_() == Haki82.effect(1))
			sync(event.getEntity(), false);
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		// Tracking a new entity sends its state straight to that one player and leaves SENT alone,
		// since other watchers already have it.
		if (event.getEntity() instanceof ServerPlayer player
				&& event.getTarget() instanceof LivingEntity entity && actor(entity))
			Network89.to(player, state(entity, Haki82.active(entity, 1)
					&& (entity instanceof Player
							|| CombatState90.fighting(entity))));
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		SENT.clear();
	}

	/** A mob that targets a non-ally shows its coating. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void target(LivingChangeTargetEvent event) {
		// A cleared target or an ally target sends false; the next periodic tick may send true
		// again if the mob is fighting.
		sync(event.getEntity(), Haki82.active(event.getEntity(), 1)
				&& event.getNewTarget() != null
				&& !Allies90.ally(event.getEntity(), event.getNewTarget()));
	}

	private CoatingSync89() {
	}
}
