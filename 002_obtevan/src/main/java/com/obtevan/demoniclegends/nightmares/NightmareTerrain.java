package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Carves a round pit of radius 12 and depth 12 below a point, a bounded number
 * of blocks per call, resuming from the returned cursor.
 */
public final class NightmareTerrain {
	public static int carve(Mob owner, Vec3 center, int cursor) {
		// Terrain changes are disabled: report the carve as finished.
		if (!ElderTerrain.allowed(owner))
			return 25 * 25 * 12;
		ServerLevel level = (ServerLevel) owner.m_9236_();
		BlockPos start = BlockPos.m_274446_(center);
		int changed = 0, checked = 0;
		// Each call checks at most 256 positions and removes at most 96 blocks, which bounds the
		// cost per tick.
		while (cursor < 25 * 25 * 12 && checked++ < 256 && changed < 96) {
			// The cursor walks 25x25 layers, one layer deeper every 625 steps.
			int x = cursor % 25 - 12, z = cursor / 25 % 25 - 12, depth = -(cursor / 625) - 1;
			cursor++;
			// Positions outside the radius-12 disc are skipped but still consume the cursor.
			if (x * x + z * z > 144) continue;
			BlockPos pos = start.m_7918_(x, depth, z);
			if (!level.m_46805_(pos)) continue;
			BlockState state = level.m_8055_(pos);
			// Air, unbreakable blocks (negative hardness) and blocks that protection rules or
			// events veto are kept.
			if (state.m_60795_() || state.m_60800_(level, pos) < 0
					|| !state.canEntityDestroy(level, pos, owner)
					|| !ForgeEventFactory.onEntityDestroyBlock(owner, pos, state)
					|| !TerrainRules.remove(level, pos, false)) continue;
			changed++;
		}
		owner.getPersistentData().m_128405_("NightmareBlocksDestroyed",
				owner.getPersistentData().m_128451_("NightmareBlocksDestroyed") + changed);
		return cursor;
	}
}
