/*
 * Makes a death stick for supported crew mobs on a qualifying team. begin runs first at HIGHEST
 * and records the entity and its team in DYING. finish runs last at LOWEST, even on canceled
 * events: it clears the entry, uncancels the event, zeroes health and sets the
 * NewEraCrewActuallyDead19522 flag. stranded catches any such mob still ticking at zero health
 * without that flag and damages it with a generic source. The weak map keys let entities that
 * never reach finish be collected.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.update19521.Bounty19521;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19521.Rules19521;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Makes supported crew mobs on a team really die, even if another handler cancels the death. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewDeath19522 {
	private static final Map<LivingEntity, PlayerTeam> DYING = new WeakHashMap<>();

	public static PlayerTeam team(LivingEntity entity) {
		// Returns null for non-mobs, players and mobs whose crew id is unsupported.
		if (!(entity instanceof Mob) || entity instanceof Player || !Rules19521.supported(CrewLimits19521.id(entity))) return null;
		PlayerTeam team = entity.m_9236_().m_6188_().m_83500_(entity.m_20149_());
		// Only teams with at least one member whose name is not a UUID count.
		return team != null && team.m_6809_().stream().anyMatch(name -> {
			try { UUID.fromString(name); return false; }
			catch (IllegalArgumentException ignored) { return true; }
		}) ? team : null;
	}

	/**
	 * Catching canceled events lets the team be recorded whatever other handlers did first.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
	public static void begin(LivingDeathEvent event) {
		PlayerTeam team = team(event.getEntity());
		if (team != null) DYING.put(event.getEntity(), team);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void finish(LivingDeathEvent event) {
		LivingEntity entity = event.getEntity();
		// remove makes finish act once per begin and keeps the map from growing.
		PlayerTeam team = DYING.remove(entity);
		if (team == null) return;
		// Health goes to zero so the uncanceled death is not undone by health still left over.
		entity.m_21153_(0f);
		event.setCanceled(false);
		// stranded reads this flag so it does not damage again a mob whose death was completed
		// here.
		Bounty19521.data(entity).m_128379_("NewEraCrewActuallyDead19522", true);
		// Only runs the scoreboard call when the entity's name still maps to the very team
		// recorded in begin.
		if (entity.m_9236_().m_6188_().m_83500_(entity.m_20149_()) == team) entity.m_9236_().m_6188_().m_6519_(entity.m_20149_(), team);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void stranded(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// Only server-side entities at zero or less health go on.
		if (entity.m_9236_().f_46443_ || entity.m_21223_() > 0f) return;
		if (team(entity) != null && !Bounty19521.data(entity).m_128471_("NewEraCrewActuallyDead19522"))
			entity.m_6667_(Combat19522.damage(entity, "minecraft:generic", null));
	}

	private CrewDeath19522() {}
}
