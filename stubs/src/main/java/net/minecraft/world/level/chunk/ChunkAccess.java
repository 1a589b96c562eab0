// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess (a column of sections with its block entities).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_; protected final LevelChunkSection[] f_187612_; private final int minY;
    protected final Map<BlockPos, BlockEntity> f_187610_ = new HashMap<>();
    protected final Map<BlockPos, CompoundTag> f_187609_ = new HashMap<>();
    private boolean unsaved;
    /** The biome of each 4x4x4 cell (quart), x fastest, then z, then y from the bottom: what the chunk's biome fill stored. */
    protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>[] biomes;
    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        f_187604_ = pos; this.minY = minY; f_187612_ = new LevelChunkSection[height >> 4];
        for (int i = 0; i < f_187612_.length; i++) f_187612_[i] = new LevelChunkSection();
    }
    public ChunkPos m_7697_() { return f_187604_; }
    public int m_141937_() { return minY; }
    public int m_141928_() { return f_187612_.length << 4; }
    public int m_151558_() { return minY + m_141928_(); }
    public int m_151564_(int y) { return (y >> 4) - (minY >> 4); }
    public LevelChunkSection m_183278_(int index) { return f_187612_[index]; }
    public LevelChunkSection[] m_7103_() { return f_187612_; }
    public boolean m_151562_(int y) { return y < minY || y >= m_151558_(); }
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return f_187612_[m_151564_(y)].m_62982_(pos.m_123341_(), y, pos.m_123343_());
    }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /**
     * Only swaps the state in its section and marks the chunk unsaved; heightmaps, lighting and
     * block entities are left untouched, unlike in the game's chunks.
     */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        int y = pos.m_123342_();
        if (m_151562_(y)) return null;
        BlockState old = f_187612_[m_151564_(y)].m_62986_(pos.m_123341_(), y, pos.m_123343_(), state);
        if (old != state) unsaved = true;
        return old == state ? null : old;
    }
    public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }
    public void m_142169_(BlockEntity e) { f_187610_.put(e.m_58899_(), e); }
    public void m_8114_(BlockPos pos) { f_187610_.remove(pos); }
    public void m_5604_(CompoundTag tag) { f_187609_.put(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), tag); }
    public CompoundTag m_8049_(BlockPos pos) { return f_187609_.get(pos); }
    public CompoundTag getBlockEntityNbt(BlockPos pos) { return m_8049_(pos); }
    public Map<BlockPos, BlockEntity> m_62954_() { return f_187610_; }
    public CompoundTag m_8051_(BlockPos pos) { BlockEntity e = m_7702_(pos); return e != null ? e.m_187481_() : f_187609_.get(pos); }
    /**
     * Scans the column from the top on every call, without stored heightmaps, and returns the y
     * just above the first matching block, or minY if none; the game's ChunkAccess returns one
     * less, the matching block's own y.
     */
    public int m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        int bx = f_187604_.m_45604_() + (x & 15), bz = f_187604_.m_45605_() + (z & 15);
        for (int y = m_151558_() - 1; y >= minY; y--) if (type.m_64299_().test(m_8055_(new BlockPos(bx, y, bz)))) return y + 1;
        return minY;
    }
    /** Fills the chunk's biomes, one per quart, from the resolver. */
    @SuppressWarnings("unchecked")
    public void m_183442_(net.minecraft.world.level.biome.BiomeResolver resolver, net.minecraft.world.level.biome.Climate.Sampler sampler) {
        int qx = f_187604_.f_45578_ << 2, qz = f_187604_.f_45579_ << 2, qy = minY >> 2;
        biomes = new net.minecraft.core.Holder[16 * (m_141928_() >> 2)];
        for (int i = 0; i < biomes.length; i++) biomes[i] = resolver.m_203407_(qx + (i & 3), qy + (i >> 4), qz + (i >> 2 & 3), sampler);
    }
    public void m_8092_(boolean b) { unsaved = b; }
    public boolean m_6344_() { return unsaved; }
}
