/*
 * Classifies entities for Loki's targeting and damage rules. Friend and demonicGiant resolve parts
 * to their parent, and friend accepts revolutionaries, named giants and CREW members by registry
 * id in two namespaces. A demonic giant is never a friend, so enemy reports it as hostile before
 * checking the pirate, marine and government factions. CrewAlly compares scoreboard teams instead
 * of ids.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceFactions;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Friend, enemy and crew checks used by Loki. */
public final class LokiRelations {
	/**
	 * A path matches a name when it equals it, or starts with name_, name1, name2 or elbaph_name.
	 * For example, zoro_2 and elbaph_nami_x match, but zorob does not.
	 */
	private static final Set<String> CREW = Set.of("luffy","zoro","sanji","nami","robin","usopp","chopper","brook","franky","jinbe");
	public static boolean friend(Entity entity) {
		if (entity == null) return false;
		if (entity instanceof PartEntity<?> part) entity = part.getParent();
		// This runs before the faction check, so a demonic giant is never a friend even if its
		// faction says revolutionary.
		if (demonicGiant(entity)) return false;
		if (MinePieceFactions.of(entity) == MinePieceFactions.Faction.REVOLUTIONARY) return true;
		var id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (id == null || !(id.m_135827_().equals("minepiece") || id.m_135827_().equals("demoniclegends"))) return false;
		String path = id.m_135815_();
		// The giant names are matched anywhere in the path, but gaban only exactly. The demonic
		// variants have already been rejected above.
		if (path.contains("dorry") || path.contains("brogy") || path.contains("broggy")
				|| path.contains("scopper_gaban") || path.equals("gaban")) return true;
		for (String crew : CREW) if (path.equals(crew) || path.startsWith(crew + "_")
				|| path.startsWith(crew + "1") || path.startsWith(crew + "2")
				|| path.startsWith("elbaph_" + crew)) return true;
		return false;
	}
	/**
	 * Players are looked up by profile name and other entities by m_20149_, as in LokiRecruitment.
	 * A team-less Loki has a null team, so this returns false even for an equally team-less actor.
	 */
	public static boolean crewAlly(Entity loki, Entity actor) {
		if (actor == null) return false;
		var scoreboard = loki.m_9236_().m_6188_();
		var team = scoreboard.m_83500_(loki.m_20149_());
		String actorSlot = actor instanceof Player player
				? player.m_36316_().getName() : actor.m_20149_();
		return team != null && team == scoreboard.m_83500_(actorSlot);
	}
	public static boolean demonicGiant(Entity entity) {
		if (entity instanceof PartEntity<?> part) entity = part.getParent();
		var id = entity == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		return id != null && id.m_135827_().equals("demoniclegends")
				&& Set.of("dorry_demonic", "broggy_demonic").contains(id.m_135815_());
	}
	public static boolean enemy(Entity entity) {
		// Friend wins over every other rule, so a revolutionary is never an enemy.
		if (entity == null || friend(entity)) return false;
		if (demonicGiant(entity)) return true;
		var faction = MinePieceFactions.of(entity);
		return faction == MinePieceFactions.Faction.PIRATE
				|| faction == MinePieceFactions.Faction.MARINE
				|| faction == MinePieceFactions.Faction.GOVERNMENT;
	}
}
