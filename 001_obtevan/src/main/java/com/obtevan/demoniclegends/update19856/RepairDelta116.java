package com.obtevan.demoniclegends.update19856;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public final class RepairDelta116 {
	private RepairDelta116() {
	}

	/**
	 * Returns the chunk's previous state, which may be null. Identity compare: a different
	 * instance counts as a change.
	 */
	public static BlockState set(ChunkAccess chunk, BlockPos position, BlockState state, boolean move) {
		BlockState old = chunk.m_6978_(position, state, move);
		// when the block really changed on a server chunk, sync it to clients and relight it
		if (old != null && old != state && chunk instanceof LevelChunk level && level.m_62953_() instanceof ServerLevel world) {
			BlockPos marker = position.m_7949_();
			world.m_7726_().m_8450_(marker);
			world.m_7726_().m_7827_().m_7174_(marker);
		}
		return old;
	}
}
