// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntity (data kept at a block position).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class BlockEntity {
    private final BlockEntityType<?> type; protected Level f_58857_; protected final BlockPos f_58858_; private BlockState blockState; protected boolean f_58859_;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; f_58858_ = pos.m_7949_(); blockState = state; }
    public BlockEntityType<?> m_58903_() { return type; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public boolean m_58898_() { return f_58857_ != null; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { blockState = state; }
    /**
     * Only calls m_151543_ on the level; Minecraft also updates the comparator output of
     * neighbours.
     */
    public void m_6596_() { if (f_58857_ != null) f_58857_.m_151543_(f_58858_); }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; }
    public void m_6339_() { f_58859_ = false; }
    public void m_142466_(CompoundTag tag) {}
    protected void m_183515_(CompoundTag tag) {}
    public CompoundTag m_187480_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public CompoundTag m_187481_() {
        CompoundTag t = m_187480_(); t.m_128405_("x", f_58858_.m_123341_()); t.m_128405_("y", f_58858_.m_123342_()); t.m_128405_("z", f_58858_.m_123343_());
        return t;
    }
    public CompoundTag m_187482_() {
        CompoundTag t = m_187480_();
        net.minecraft.resources.ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id != null) t.m_128359_("id", id.toString());
        return t;
    }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public AABB getRenderBoundingBox() { return new AABB(f_58858_.m_7918_(-1, 0, -1), f_58858_.m_7918_(1, 1, 1)).m_82377_(0, 1, 0); }
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        // Picks the type from the state's block and ignores the tag's id; Minecraft looks the type
        // up by that id.
        BlockEntityType<?> type = BlockEntityType.forBlock(state);
        if (type == null) return null;
        BlockEntity e = type.m_155264_(pos, state);
        if (e != null) e.m_142466_(tag);
        return e;
    }
}
