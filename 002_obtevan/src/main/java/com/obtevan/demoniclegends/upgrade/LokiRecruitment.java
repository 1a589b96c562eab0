/*
 * Routes both entity-interaction events into handle. Handle resolves a clicked part to its parent
 * and acts only for a ServerPlayer holding a Pirate Flag in either hand on a Loki. From then on it
 * consumes the click and either explains the refusal or moves Loki into the scoreboard team named
 * after the player. When the specific event is handled, it stamps the game time per player, so the
 * plain event from the same tick is consumed without running handle again.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets a player holding a Pirate Flag recruit a weakened Loki into the
 * scoreboard team of that player's crew.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiRecruitment {
	/**
	 * Keys are players held weakly. Every plain interaction by a player removes that player's
	 * entry, so a stamp never outlives the next plain click.
	 */
	private static final Map<Entity, Long> SPECIFIC_HANDLED = new WeakHashMap<>();

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interact(PlayerInteractEvent.EntityInteract interact) {
		// The plain interaction of a click whose positional one was handled this tick is consumed quietly.
		Long last = interact.getEntity() instanceof ServerPlayer player ? SPECIFIC_HANDLED.remove(player) : null;
		// A stamp from an earlier tick does not match, and the click goes on to handle as usual.
		if (last != null && last == interact.getEntity().m_9236_().m_46467_()) {
			interact.setCanceled(true);
			interact.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}
		if (handle(interact.getTarget(), interact.getEntity())) {
			interact.setCanceled(true);
			interact.setCancellationResult(InteractionResult.SUCCESS);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void specific(PlayerInteractEvent.EntityInteractSpecific specific) {
		if (handle(specific.getTarget(), specific.getEntity())) {
			if (specific.getEntity() instanceof ServerPlayer player)
				SPECIFIC_HANDLED.put(player, player.m_9236_().m_46467_());
			specific.setCanceled(true);
			specific.setCancellationResult(InteractionResult.SUCCESS);
		}
	}

	public static boolean handle(Entity target, Entity actor) {
		// Clicking any part of Loki's multipart body counts as clicking Loki himself.
		Entity resolved = target instanceof PartEntity<?> part ? part.getParent() : target;
		if (!(resolved instanceof LegendEntity loki) || loki.profile() != Profile.LOKI
				|| !(actor instanceof ServerPlayer player)) return false;
		if (!player.m_21205_().m_150930_(MinepieceModItems.PIRATE_FLAG.get())
				&& !player.m_21206_().m_150930_(MinepieceModItems.PIRATE_FLAG.get())) return false;
		// With the flag in hand the interaction is consumed even when
		// recruiting cannot go ahead.
		if (!loki.m_6084_() || loki.avatar() || IcePrison.frozen(player)) return true;
		var scoreboard = player.m_9236_().m_6188_();
		// A crew is the team holding the player's profile name, while Loki's team is found by his
		// m_20149_ string. These are the same keys LokiRelations.crewAlly compares.
		PlayerTeam crew = scoreboard.m_83500_(player.m_36316_().getName());
		if (crew == null) {
			player.m_5661_(Component.m_237113_("Create or join a pirate crew before recruiting Loki."), true);
			return true;
		}
		PlayerTeam existing = scoreboard.m_83500_(loki.m_20149_());
		String previous = loki.getPersistentData().m_128461_("OWNER_UUID");
		// Since && binds before ||, this refuses when Loki sits in another team, or when another
		// player's id is in OWNER_UUID and Loki is not in this crew. For example, a team-less Loki
		// owned by someone else is refused.
		if (existing != null && existing != crew || !previous.isEmpty()
				&& !previous.equals(player.m_20149_()) && existing != crew) {
			player.m_5661_(Component.m_237113_("Loki already belongs to another crew."), true);
			return true;
		}
		// Any case where existing equals crew falls through the check above and ends here.
		if (existing == crew) {
			player.m_5661_(Component.m_237113_("Loki is already in your crew."), true);
			return true;
		}
		if (!LokiEconomy.low(loki.m_21223_(), loki.m_21233_())) {
			player.m_5661_(Component.m_237113_("Weaken Loki to 25% health or lower before recruiting him."), true);
			return true;
		}
		// The NBT is written after the team join. OWNER_UUID is what LokiMovement follows and what
		// the ownership check above compares on later clicks, and the friend counters restart at
		// 0.
		LokiEconomy.prepare(loki);
		scoreboard.m_6546_(loki.m_20149_(), crew);
		var state = loki.getPersistentData();
		state.m_128359_("OWNER_UUID", player.m_20149_());
		state.m_128359_("CONVENE_UUID", player.m_20149_());
		state.m_128347_("friend_num", 0);
		state.m_128347_("friend_num_worker", 0);
		loki.m_21530_();
		loki.m_6710_(null);
		loki.m_6703_(null);
		loki.m_21573_().m_26573_();
		// Health is set to the value m_21233_ reports, undoing the weakening the recruit required.
		loki.m_21153_(loki.m_21233_());
		LokiEconomy.refresh(player);
		player.m_5661_(Component.m_237113_("Loki joined your pirate crew! Crew bounty increased by 2,600,000,000 Berry."), false);
		return true;
	}

	private LokiRecruitment() {}
}
