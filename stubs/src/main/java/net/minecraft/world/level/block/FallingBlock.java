// Stand-in for Minecraft: net.minecraft.world.level.block.FallingBlock (drops down through air and liquid on its scheduled tick).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(Properties p) { super(p); }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) { if (level instanceof ServerLevel s) s.m_186460_(pos, this, 2); }
    public static boolean m_53241_(BlockState state) { return state.m_60795_() || !state.m_60819_().m_76178_(); }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Moves the block at once to its landing spot; Minecraft spawns a falling block entity
        // instead.
        if (!m_53241_(level.m_8055_(pos.m_7495_())) || pos.m_123342_() < level.m_141937_()) return;
        BlockPos to = pos;
        while (to.m_123342_() > level.m_141937_() && m_53241_(level.m_8055_(to.m_7495_()))) to = to.m_7495_();
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(to, state, 3);
    }
}
