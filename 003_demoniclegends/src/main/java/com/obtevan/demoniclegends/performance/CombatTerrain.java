/*
 * Sends combat blasts to TerrainQueue.crater on the source's server level, tagged "combat". A null
 * source or a non-server level does nothing.
 */
package com.obtevan.demoniclegends.performance;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class CombatTerrain {
	public static final int MAX_JOBS = 24;

	public static void blast(LivingEntity source, Vec3 center, double range, double blocks,
			float hardness) {
		// Range, blocks and hardness pass through unchanged, with the flag fixed at false.
		if (source != null && source.m_9236_() instanceof ServerLevel level)
			TerrainQueue.crater(level, source, center, range, blocks, hardness, false, "combat");
	}

	/**
	 * Both event handlers have empty bodies and keep no state.
	 */
	public static void tick(TickEvent.ServerTickEvent event) {
	}

	public static void stop(ServerStoppedEvent event) {
	}

	private CombatTerrain() {
	}
}
