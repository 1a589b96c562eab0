/*
 * Decides which mobs count as members of a player-led scoreboard team and keeps `CrewLedger19525`
 * in step with it. `reason` gives the message that blocks a recruit, or an empty string when there
 * is no objection or the check doesn't apply. `joined` claims a ledger slot after a planned join,
 * and every 100 server ticks `validate` rechecks existing members and removes any the ledger
 * rejects. Deaths are buffered in `DYING` and released at the end of the server tick only if the
 * entity then fails `m_6084_`, so a death that doesn't stick keeps its slot.
 */
package com.obtevan.demoniclegends.crew19525;

import com.obtevan.demoniclegends.NativeRagnirEntity;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import com.obtevan.demoniclegends.update19831.Emeth90;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewUnique19525 {
	/**
	 * Entities seen dying while on a crew team, keyed by UUID; emptied at the end of every server
	 * tick and on server stop.
	 */
	private static final Map<UUID, LivingEntity> DYING = new HashMap<>();

	public static boolean character(String id) {
		return Rules19521.supported(id) && !id.contains("susano") && !id.contains("guardian_halo") && !id.contains("ragnir")
				&& !id.contains("nightmare_") && !id.contains("projectile") && !id.contains("scramble_head");
	}

	// A crew team is one that has at least one member whose name is not a UUID (i.e. a player).
	public static boolean isCrew(PlayerTeam team) {
		// A null team, or one whose members all parse as UUIDs, is not a crew.
		return team != null && team.m_6809_().stream().anyMatch(name -> {
			try {
				UUID.fromString(name);
				return false;
			} catch (IllegalArgumentException ignored) {
				return true;
			}
		});
	}

	/**
	 * The scoreboard team is looked up using the entity's string UUID as the member name. A
	 * non-mob, an unsupported id, or a non-crew team gives null.
	 */
	public static PlayerTeam team(Entity entity) {
		if (!(entity instanceof Mob) || !character(CrewLimits19521.id(entity))) return null;
		PlayerTeam team = entity.m_9236_().m_6188_().m_83500_(entity.m_20149_());
		return team != null && isCrew(team) ? team : null;
	}

	/**
	 * The Emeth and Ragnir refusals come first and apply even to non-crew teams. Cases where the
	 * check doesn't apply (non-mob, player, non-crew or null team, unsupported id, already a
	 * member) return an empty string. Until the census is complete, a retry message is returned;
	 * after that the ledger is seeded and asked.
	 */
	public static String reason(MinecraftServer server, PlayerTeam team, Entity entity) {
		if (Emeth90.emeth(entity)) return "Emeth assists Gear 5 users and cannot join a crew.";
		if (entity instanceof NativeRagnirEntity || entity != null && CrewLimits19521.id(entity).contains("ragnir"))
			return "Ragnir cannot join a pirate crew.";
		if (!(entity instanceof Mob) || entity instanceof Player || !isCrew(team)
				|| !character(CrewLimits19521.id(entity)) || team.m_6809_().contains(entity.m_20149_()))
			return "";
		if (!SpawnData19521.get(server).complete)
			return "Finishing the existing crew census. Please try recruiting again shortly.";
		CrewLedger19525 ledger = CrewLedger19525.get(server);
		ledger.seed(server);
		return ledger.reason(CrewLimits19521.id(entity), entity.m_20149_(), team.m_5758_());
	}

	public static void joined(Scoreboard scoreboard, String member, PlayerTeam team, boolean planned) {
		// Only planned joins onto a crew team, and only on the scoreboard of the server's
		// `m_129783_` level, are recorded.
		if (!planned || !isCrew(team)) return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null || server.m_129783_() == null || server.m_129783_().m_6188_() != scoreboard) return;
		Entity entity = CrewLimits19521.find(server, member);
		// For a member whose entity can't be found, the id comes from the census map in
		// `SpawnData19521`.
		String id = entity != null ? CrewLimits19521.id(entity) : SpawnData19521.get(server).entities.get(member);
		if (id != null && character(id)) {
			CrewLedger19525.get(server).claim(id, member, team.m_5758_());
			if (entity instanceof Mob mob) mob.m_21530_();
		}
	}

	/**
	 * Runs at highest priority and receives cancelled events, so a death is recorded here whatever
	 * other handlers do; the end-of-tick check decides whether its slot is released.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
	public static void death(LivingDeathEvent event) {
		if (team(event.getEntity()) != null) DYING.put(event.getEntity().m_20148_(), event.getEntity());
	}

	@SubscribeEvent
	public static void end(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;
		for (var iterator = DYING.entrySet().iterator(); iterator.hasNext();) {
			var entry = iterator.next();
			// Each entry is removed whether or not its slot is released.
			if (!entry.getValue().m_6084_()) CrewLedger19525.get(server).release(entry.getKey().toString());
			iterator.remove();
		}
		// Validation runs only every 100 server ticks and only after the census is complete. The
		// member list is copied because `validate` can remove members from the team during the
		// loop.
		if (server.m_129921_() % 100 != 0 || !SpawnData19521.get(server).complete) return;
		CrewLedger19525 ledger = CrewLedger19525.get(server);
		ledger.seed(server);
		for (PlayerTeam team : server.m_129783_().m_6188_().m_83491_()) if (isCrew(team))
			for (String member : new ArrayList<>(team.m_6809_()))
				if (CrewLimits19521.find(server, member) instanceof Mob mob) validate(server, mob, ledger);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		DYING.clear();
	}

	@SubscribeEvent
	public static void load(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob) || team(mob) == null) return;
		mob.m_21530_();
	}

	/**
	 * On an objection, the mob is removed from its team, its owner and convene keys are blanked,
	 * its order is reset to 0, and the team is told why. Otherwise it re-claims its ledger slot.
	 */
	public static void validate(MinecraftServer server, Mob mob, CrewLedger19525 ledger) {
		PlayerTeam team = team(mob);
		if (team == null || !mob.m_6084_()) return;
		String id = CrewLimits19521.id(mob);
		String reason = ledger.reason(id, mob.m_20149_(), team.m_5758_());
		if (!reason.isEmpty()) {
			mob.m_9236_().m_6188_().m_6519_(mob.m_20149_(), team);
			mob.getPersistentData().m_128359_("OWNER_UUID", "");
			mob.getPersistentData().m_128359_("CONVENE_UUID", "");
			mob.getPersistentData().m_128405_("CrewOrder19525", 0);
			notifyTeam(server, team, "An existing duplicate crewmember was released. " + reason);
		} else {
			ledger.claim(id, mob.m_20149_(), team.m_5758_());
			mob.m_21530_();
		}
	}

	/**
	 * Players are matched to the team by object identity, the same way `controls` matches them.
	 */
	public static void notifyTeam(MinecraftServer server, PlayerTeam team, String message) {
		for (ServerPlayer player : server.m_6846_().m_11314_())
			if (player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName()) == team)
				player.m_5661_(Component.m_237113_(message), true);
	}
}
