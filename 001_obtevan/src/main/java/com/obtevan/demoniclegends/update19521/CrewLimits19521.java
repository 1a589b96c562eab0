/*
 * Decides whether a mob may join a player team that acts as a crew, and produces a refusal message
 * when it may not. reason collects the registry ids of the team's UUID-named members and passes
 * them with the candidate's id to Rules19521.denied. Each member's id comes from its live entity,
 * from an id remembered in SpawnData19521, or from "unknown:npc". An empty reason means the join
 * is allowed. Two entry points use it: rejectFlagRecruit for players holding a pirate flag, and
 * allowJoin for scoreboard team joins.
 */
package com.obtevan.demoniclegends.update19521;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class CrewLimits19521 {
	private CrewLimits19521() {}

	public static String id(Entity entity) {
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		// Unregistered entity types give "", which no rule is keyed on.
		return id == null ? "" : id.toString();
	}

	public static Entity find(MinecraftServer server, String uuid) {
		// A malformed UUID string returns null through the caught exception; otherwise every level
		// is searched and the first match is returned.
		try {
			UUID id = UUID.fromString(uuid);
			for (ServerLevel level : server.m_129785_()) {
				Entity entity = level.m_8791_(id);
				if (entity != null)
					return entity;
			}
		} catch (IllegalArgumentException ignored) {}
		return null;
	}

	private static boolean uuid(String value) {
		try {
			UUID.fromString(value);
			return true;
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}

	private static boolean crew(PlayerTeam team) {
		// A team counts as a crew only if at least one member entry is not a UUID, such as a
		// player name.
		return team.m_6809_().stream().anyMatch(member -> !uuid(member));
	}

	public static String reason(MinecraftServer server, PlayerTeam team, Entity candidate) {
		// Players, non-mobs, unsupported ids, players without a team, teams that are not crews,
		// and mobs already on the team all get "", meaning no objection.
		if (candidate instanceof Player || !(candidate instanceof Mob) || !Rules19521.supported(id(candidate))
				|| team == null || !crew(team) || team.m_6809_().contains(candidate.m_20149_()))
			return "";
		SpawnData19521 data = SpawnData19521.get(server);
		if (!data.complete)
			return "Counting existing NPCs. Please try recruiting again shortly.";
		List<String> crew = new ArrayList<>();
		for (String uuid: team.m_6809_()) {
			if (!uuid(uuid))
				continue;
			Entity entity = find(server, uuid);
			// Unloaded members fall back to their remembered id; loaded members that are dead or
			// are not mobs are left out; live mobs refresh the remembered id.
			if (entity == null) {
				crew.add(data.entities.getOrDefault(uuid, "unknown:npc"));
			} else if (entity.m_6084_() && entity instanceof Mob) {
				crew.add(id(entity));
				data.remember(uuid, id(entity));
			}
		}
		return Rules19521.denied(crew, id(candidate));
	}

	public static boolean rejectFlagRecruit(Entity target, Entity attacker) {
		if (target instanceof PartEntity<?> part)
			target = part.getParent();
		if (!(attacker instanceof ServerPlayer player) || !(target instanceof Mob) || target.m_9236_().f_46443_)
			return false;
		Item flag = MinepieceModItems.PIRATE_FLAG.get();
		// The flag may be held in either the main hand or the off hand.
		if (player.m_21205_().m_41720_() != flag && player.m_21206_().m_41720_() != flag)
			return false;
		// The team is looked up under the player's profile name, which is how players appear on
		// scoreboard teams.
		PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
		String reason = reason(player.f_8924_, team, target);
		if (reason.isEmpty())
			return false;
		// The reason is shown on the action bar, and returning true tells the caller that the
		// recruit was rejected.
		player.m_5661_(Component.m_237113_(reason), true);
		return true;
	}

	public static boolean allowJoin(Scoreboard scoreboard, String uuid, PlayerTeam team) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// Only joins on the overworld scoreboard of a running server are checked; any other case
		// is allowed.
		if (server == null || server.m_129783_().m_6188_() != scoreboard)
			return true;
		Entity candidate = find(server, uuid);
		if (candidate == null)
			return true;
		String reason = reason(server, team, candidate);
		if (reason.isEmpty())
			return true;
		// On refusal, every online player whose own team is the target team is sent the reason
		// before false is returned.
		for (ServerPlayer member : server.m_6846_().m_11314_()) {
			if (member.m_9236_().m_6188_().m_83500_(member.m_36316_().getName()) == team)
				member.m_5661_(Component.m_237113_(reason), true);
		}
		return false;
	}
}
