/*
 * Enforces crew alliances at run time. Any entity is resolved to its crew team, and the ledger is
 * read from the overworld's saved data. Attacks between entities of allied crews are cancelled,
 * and mobs lose targets that belong to an allied crew. act forms or ends an alliance for the
 * player's crew, then sends a fresh state to the client.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.NativeRagnirEntity;
import com.obtevan.demoniclegends.crew19525.CrewUnique19525;
import com.obtevan.demoniclegends.upgrade.PlayerRagnir;
import com.obtevan.neronaimu.ImuEntity;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Alliances19527 {
	/**
	 * Loads the ledger from the overworld's data storage under this name, or creates an empty one
	 * if none is stored.
	 */
	public static AllianceLedger19527 data(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(AllianceLedger19527::load, AllianceLedger19527::new,
				"newera_alliances19527");
	}

	/**
	 * The owner checks run in sequence, so a projectile fired by an avatar is resolved first to
	 * the avatar and then to its owner. Returns null when the team is not a crew according to
	 * CrewUnique19525.
	 */
	public static PlayerTeam crew(Entity entity) {
		if (entity == null)
			return null;
		// Resolve summons, projectiles and avatars to the entity that owns them.
		if (entity instanceof NativeRagnirEntity ragnir && PlayerRagnir.owner(ragnir) != null)
			entity = PlayerRagnir.owner(ragnir);
		if (entity instanceof Projectile projectile && projectile.m_19749_() != null)
			entity = projectile.m_19749_();
		if (entity instanceof LegendEntity legend && legend.avatarOwner() != null)
			entity = legend.avatarOwner();
		if (entity instanceof ImuEntity imu && imu.avatarOwner() != null)
			entity = imu.avatarOwner();
		// Players are looked up by profile name and other entities by m_20149_, so a mob counts
		// only if that string is a team entry.
		PlayerTeam team = entity.m_9236_().m_6188_().m_83500_(entity instanceof Player player
				? player.m_36316_().getName() : entity.m_20149_());
		return CrewUnique19525.isCrew(team) ? team : null;
	}

	/**
	 * Returns false on the client, when either entity has no server or when they are on different
	 * servers. Two members of the same crew are not reported as allied here.
	 */
	public static boolean allied(Entity first, Entity second) {
		if (first == null || second == null || first.m_9236_().f_46443_
				|| first.m_20194_() == null || first.m_20194_() != second.m_20194_())
			return false;
		PlayerTeam firstCrew = crew(first);
		PlayerTeam secondCrew = crew(second);
		return firstCrew != null && secondCrew != null && firstCrew != secondCrew
				&& data(first.m_20194_()).allied(firstCrew.m_5758_(), secondCrew.m_5758_());
	}

	public static void prune(MinecraftServer server) {
		AllianceLedger19527 data = data(server);
		// Iterates over a copy of the keys because denounce removes entries from the map being
		// walked. Any name that no longer resolves to a crew team is dropped together with its
		// partner entry.
		for (String crew : new ArrayList<>(data.partners.keySet()))
			if (!CrewUnique19525.isCrew(server.m_129783_().m_6188_().m_83489_(crew)))
				data.denounce(crew);
	}

	/**
	 * Prunes first so stale pairs do not hide crews. It then lists every crew other than the
	 * player's own that has no partner, sorted by name and capped at 100 to fit the State decoder.
	 */
	public static List<String> options(ServerPlayer player) {
		prune(player.m_20194_());
		PlayerTeam own = crew(player);
		if (own == null)
			return List.of();
		AllianceLedger19527 data = data(player.m_20194_());
		return player.m_9236_().m_6188_().m_83491_().stream().filter(CrewUnique19525::isCrew)
				.map(PlayerTeam::m_5758_).filter(crew -> !crew.equals(own.m_5758_())
						&& data.partner(crew).isEmpty()).sorted().limit(100L).toList();
	}

	public static String partner(ServerPlayer player) {
		PlayerTeam crew = crew(player);
		return crew == null ? "" : data(player.m_20194_()).partner(crew.m_5758_());
	}

	/**
	 * With end true, target is ignored and the player's crew's alliance is removed. Otherwise
	 * target must appear in options, and ally repeats the free-partner checks.
	 */
	public static void act(ServerPlayer player, String target, boolean end) {
		if (!(player.f_36096_ instanceof GUIPiratesSetting2Menu))
			return;
		PlayerTeam own = crew(player);
		if (own == null)
			return;
		AllianceLedger19527 data = data(player.m_20194_());
		boolean changed = end ? data.denounce(own.m_5758_())
				: options(player).contains(target) && data.ally(own.m_5758_(), target);
		if (changed) {
			// Drop targets that are now allies.
			for (ServerLevel level : player.m_20194_().m_129785_())
				for (Entity entity : level.m_8583_())
					if (entity instanceof Mob mob && mob.m_5448_() != null && allied(mob, mob.m_5448_())) {
						mob.m_6710_(null);
						mob.m_21573_().m_26573_();
					}
			player.m_5661_(Component.m_237113_(end ? "Alliance ended. Crews are enemies again."
					: "Alliance formed with " + target + ". Maximum one allied crew."), true);
		} else {
			player.m_5661_(Component.m_237113_(
					"That crew cannot form an alliance. Each crew may have only one ally."), true);
		}
		// The refreshed state is sent whether or not anything changed, so the GUI reflects the
		// outcome.
		AllianceNetwork19527.state(player);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void protect(LivingAttackEvent event) {
		// Prefers the entity responsible for the damage and falls back to the direct source, so
		// hits from projectiles and summons are traced to their crew.
		Entity attacker = event.getSource().m_7639_() != null ? event.getSource().m_7639_()
				: event.getSource().m_7640_();
		// Runs at HIGHEST priority, so the attack is cancelled before lower-priority handlers see
		// it.
		if (attacker != null && allied(attacker, event.getEntity()))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		// Runs at LOWEST priority, so targets set by other tick handlers in the same tick are
		// cleared afterwards.
		if (event.getEntity() instanceof Mob mob && !mob.m_9236_().f_46443_ && mob.m_5448_() != null
				&& allied(mob, mob.m_5448_())) {
			mob.m_6710_(null);
			mob.m_21573_().m_26573_();
		}
	}
}
