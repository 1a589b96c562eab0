// Stand-in for Minecraft: net.minecraft.client.color.block.BlockColors (block tints: none are registered here, so -1 = no tint).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int m_92577_(BlockState state, Level level, BlockPos pos, int tintIndex) { return -1; }
}
