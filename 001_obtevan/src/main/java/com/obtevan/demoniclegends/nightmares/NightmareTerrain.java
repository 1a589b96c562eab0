/*
 * Breaks blocks in a bowl of layers under a point, spreading the work over several calls. Each
 * call resumes from a saved index and returns where the next call should start. It adds the count
 * of broken blocks to the mob's NightmareBlocksDestroyed.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.elders.ElderTerrain;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class NightmareTerrain {
	public static int carve(Mob mob, Vec3 origin, int start) {
		// 7500 is the end index, so a disallowed mob is reported as already finished.
		if (!ElderTerrain.allowed(mob)) return 7500;
		ServerLevel level = (ServerLevel) mob.m_9236_();
		BlockPos center = BlockPos.m_274446_(origin);
		int blocks = 0, attempts = 0;
		int i = start;
		// the index walks a 25x25 grid per layer, layers going downward; returns where to resume
		for (; i < 7500 && attempts++ < 256 && blocks < 96; i++) {
			// For example, i = 650 gives x = -12, z = -11 and y = -2. Since 144 + 121 > 144, that
			// cell falls outside the radius-12 disc and is skipped.
			int x = (i % 25) - 12, z = (i / 25 % 25) - 12, y = -(i / 625) - 1;
			if (x * x + z * z > 144) continue;
			BlockPos target = center.m_7918_(x, y, z);
			if (!level.m_46805_(target)) continue;
			BlockState state = level.m_8055_(target);
			// Skips air and cells with a negative hardness value. Forge's block-destroy hooks must
			// also agree before a block counts as broken.
			if (!state.m_60795_() && !(state.m_60800_(level, target) < 0) && state.canEntityDestroy(level, target, mob) && ForgeEventFactory.onEntityDestroyBlock(mob, target, state) && level.m_46961_(target, false)) blocks++;
		}
		mob.getPersistentData().m_128405_("NightmareBlocksDestroyed", mob.getPersistentData().m_128451_("NightmareBlocksDestroyed") + blocks);
		return i;
	}
}
