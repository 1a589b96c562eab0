/*
 * Turns an entity's BlockRange and BlockDamage persistent values into a crater at the given point,
 * queued with the tag "native". Non-finite or non-positive values do nothing.
 */
package com.obtevan.demoniclegends.performance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class NativeTerrain {
	public static void fracture(LevelAccessor levelAccessor, double x, double y, double z,
			Entity entity) {
		if (levelAccessor instanceof ServerLevel level && entity != null) {
			CompoundTag tag = entity.getPersistentData();
			double distance = tag.m_128459_("BlockRange"), hardness = tag.m_128459_("BlockDamage");
			if (!Double.isFinite(distance + hardness) || distance <= 0 || hardness <= 0)
				return;
			// Range caps at 48, blocks is 0.55 × range kept within 1..16, and hardness caps at 30;
			// for example, BlockRange 10 gives blocks 5.5.
			TerrainQueue.crater(level, entity, new Vec3(x, y, z), Math.min(48, distance),
					Math.min(16, Math.max(1, distance * 0.55)), (float) Math.min(30, hardness),
					false, "native");
		}
	}

	private NativeTerrain() {
	}
}
