/*
 * Handles a transform press for an entity. Sources that fail Forest108.fruit return false, and all
 * others return true. Only a server player that passes the seal check and the repeat-press check
 * actually reaches Forest108.transform.
 */
package com.obtevan.demoniclegends.update19854;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.update19848.Forest108;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ForestKey114 {
	private ForestKey114() {
	}

	public static boolean handle(Entity source) {
		if (!Forest108.fruit(source))
			return false;
		if (!(source instanceof ServerPlayer player))
			return true;
		// The seal blocks only when Forest108.active is false, so a player who is already active
		// still gets through.
		if (!Forest108.active(player) && TransformationSeal.locked(player))
			return true;
		CompoundTag data = player.getPersistentData();
		long now = player.m_9236_().m_46467_();
		// ignore repeated presses within a few ticks of the last one
		if (data.m_128441_("ForestKey19854") && now - data.m_128454_("ForestKey19854") < 4 && now
				- data.m_128454_("ForestKey19854") >= 0)
			return true;
		// A stored stamp ahead of now gives a negative difference and does not count as a repeat,
		// so this press overwrites it.
		data.m_128356_("ForestKey19854", now);
		Forest108.transform(player);
		return true;
	}
}
