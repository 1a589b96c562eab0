// Stand-in for Minecraft: net.minecraft.world.level.LevelReader (reads blocks, chunks and heights).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    int m_5736_();
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load);
    boolean m_7232_(int x, int z);
    int m_6924_(Heightmap.Types type, int x, int z);
    default ChunkAccess m_6325_(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    default boolean m_46801_(BlockPos pos) { return m_6425_(pos).m_76152_() == Fluid.WATER; }
    default boolean m_46749_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default boolean m_46805_(BlockPos pos) { return !m_151562_(pos.m_123342_()) && m_46749_(pos); }
}
