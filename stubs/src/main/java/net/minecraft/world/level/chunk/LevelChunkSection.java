// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunkSection (16x16x16 block states).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096]; private int nonAir;
    public BlockState m_62982_(int x, int y, int z) { BlockState s = states[index(x, y, z)]; return s == null ? Blocks.f_50016_.m_49966_() : s; }
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        int i = index(x, y, z); BlockState old = m_62982_(x, y, z);
        if (!old.m_60795_()) nonAir--;
        if (!state.m_60795_()) nonAir++;
        states[i] = state.m_60795_() ? null : state;
        return old;
    }
    public boolean m_188008_() { return nonAir == 0; }
    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }
}
