// Stand-in for Minecraft Forge: net.minecraftforge.common.util.BlockSnapshot (a block's state at a position, taken before a change).
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag nbt;
    private final int flags;

    public BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, CompoundTag nbt, int flags) {
        this.dim = dim; this.level = level; this.pos = pos; this.state = state; this.nbt = nbt; this.flags = flags;
    }
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) { return create(dim, level, pos, 3); }
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        // Forge's create also saves the block entity's data as the tag; this stub always leaves it
        // null, so restore puts back only the state.
        return new BlockSnapshot(dim, level, pos, level.m_8055_(pos), null, flag);
    }
    public ResourceKey<Level> getDimension() { return dim; }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getReplacedBlock() { return state; }
    public BlockState getCurrentBlock() { return level.m_8055_(pos); }
    public CompoundTag getTag() { return nbt; }
    public int getFlag() { return flags; }

    /** Puts the replaced state back; unless forced, only while the block there is still the same kind. */
    public boolean restore(boolean force, boolean notifyNeighbors) {
        if (getCurrentBlock().m_60734_() != state.m_60734_() && !force) return false;
        level.m_7731_(pos, state, notifyNeighbors ? flags : flags & ~1);
        return true;
    }
    public boolean restore() { return restore(false, true); }
}
