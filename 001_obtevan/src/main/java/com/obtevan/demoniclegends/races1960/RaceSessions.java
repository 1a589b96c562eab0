/*
 * Keeps one pending race menu per player in memory and accepts a pick only if its nonce matches,
 * it is on time, in the same dimension and the player passes the state checks. open creates and
 * sends a session; choose checks and consumes it, then applies the race and opens the faction
 * step.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19822.CelestialStart81;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class RaceSessions {
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();
	private record Session(UUID nonce, boolean change, long expires, String dimension) {}
	public static void open(ServerPlayer player, boolean change) {
		// A change menu needs m_7500_() to be true; a first-pick menu is skipped once a race
		// exists. A new session replaces the old one and voids its nonce.
		if (change && !player.m_7500_() || !change && RaceState.chosen(player).isPresent()) return;
		// Expiry is 12000 ticks of game time ahead: opened at 1000, a pick at 13000 still counts
		// but one at 13001 does not.
		Session session = new Session(UUID.randomUUID(), change, player.m_9236_().m_46467_() + 12000L, player.m_9236_().m_46472_().m_135782_().toString()); SESSIONS.put(player.m_20148_(), session); RaceNetwork.menu(player, session.nonce(), change);
	}
	public static void choose(ServerPlayer player, String raceId, UUID nonce) {
		Session session = SESSIONS.get(player.m_20148_()); if (session == null || !session.nonce().equals(nonce) || session.expires() < player.m_9236_().m_46467_() || !session.dimension().equals(player.m_9236_().m_46472_().m_135782_().toString()) || !player.m_6084_() || player.m_5833_()) return;
		// A change also needs RaceContent.CHANGER in the inventory.
		if (session.change()) { if (!player.m_7500_() || !player.m_150109_().m_36063_(new ItemStack(RaceContent.CHANGER.get()))) return; }
		else if (RaceState.chosen(player).isPresent()) return;
		// An unknown race id leaves the session open; a valid one removes it before applying, so
		// the nonce cannot be used twice.
		if (Race.parse(raceId).isEmpty()) return; SESSIONS.remove(player.m_20148_()); RaceEvents.choose(player, raceId);
		CelestialStart81.selected(player, raceId);
		Factions73.open(player);
	}
	/**
	 * A first-pick session that expired unanswered is opened again with a new nonce.
	 */
	public static void renew(ServerPlayer player) { Session session = SESSIONS.get(player.m_20148_()); if (session != null && !session.change() && session.expires() < player.m_9236_().m_46467_()) open(player, false); }
	public static void forget(UUID player) { SESSIONS.remove(player); }
}
