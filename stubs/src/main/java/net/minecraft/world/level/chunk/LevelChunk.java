// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk (a chunk that belongs to a level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    public LevelChunk(Level level, ChunkPos pos) { super(pos, level.m_141937_(), level.m_141928_()); this.level = level; }
    public Level m_62953_() { return level; }
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity e = super.m_7702_(pos);
        if (e == null && m_8049_(pos) != null) {
            e = BlockEntity.m_155241_(pos, m_8055_(pos), f_187609_.remove(pos));
            if (e != null) { e.m_142339_(level); m_142169_(e); }
        }
        return e;
    }
}
