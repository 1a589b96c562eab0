// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunkSection (16x16x16 block states; one state until blocks differ).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState uniform; private BlockState[] states; private int nonAir;
    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states == null ? uniform : states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }
    /**
     * Only the non-air count is kept here; the real section also counts randomly ticking blocks
     * and fluids, which this stub never tracks.
     */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z);
        if (old == state) return old;
        if (states == null) { states = new BlockState[4096]; java.util.Arrays.fill(states, uniform); }
        if (!old.m_60795_()) nonAir--;
        if (!state.m_60795_()) nonAir++;
        states[index(x, y, z)] = state.m_60795_() ? null : state;
        return old;
    }
    /** Sets every block of the section to one state (world generation). */
    public void fill(BlockState state) { states = null; uniform = state.m_60795_() ? null : state; nonAir = uniform == null ? 0 : 4096; }
    public boolean m_188008_() { return nonAir == 0; }
    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }
}
