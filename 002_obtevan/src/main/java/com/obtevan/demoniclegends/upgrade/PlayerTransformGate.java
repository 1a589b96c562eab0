/*
 * Lets a player start a transformation only when none is in progress and at least TICKS ticks have
 * passed since the last start.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Short per-player cooldown and re-entry guard for transformations. */
public final class PlayerTransformGate {
	public static final int TICKS = 10;
	/**
	 * Weak keys let entries for discarded player objects disappear without cleanup.
	 */
	private static final Map<ServerPlayer, Long> READY = new WeakHashMap<>();
	private static final Set<ServerPlayer> BUSY = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Each successful enter must be paired with leave; otherwise that player stays blocked while
	 * this ServerPlayer object lives.
	 */
	public static boolean enter(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		if (BUSY.contains(player) || now < READY.getOrDefault(player, Long.MIN_VALUE))
			return false;
		BUSY.add(player);
		READY.put(player, now + TICKS);
		return true;
	}

	public static void leave(ServerPlayer player) {
		BUSY.remove(player);
	}

	private PlayerTransformGate() {}
}
