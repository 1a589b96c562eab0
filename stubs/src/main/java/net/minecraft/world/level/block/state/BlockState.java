// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockState (a block with property values).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner; private final Map<Property<?>, Comparable<?>> values;
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }
    public Block m_60734_() { return owner; }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.m_61709_().cast(v);
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.m_6908_().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + owner + ", it is not an allowed value");
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values); next.put(p, v);
        return owner.m_49965_().stateFor(next);
    }
    public boolean m_60713_(Block b) { return owner == b; }
    public boolean m_204336_(TagKey<Block> tag) { return BuiltInRegistries.f_256975_.m_263177_(owner).m_203656_(tag); }
    public boolean m_60795_() { return owner.props().isAir; }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.props().destroyTime; }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    /**
     * Always true here, whatever the block and place; in Minecraft the block decides, so a torch
     * over air cannot survive.
     */
    public boolean m_60710_(LevelReader level, BlockPos pos) { return true; }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos); }
    /**
     * Gives the same shape as the collision shape here; in Minecraft the two can differ, as for
     * tall grass, which has an outline but no collision.
     */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos); }
    public RenderShape m_60799_() { return owner.m_7514_(this); }
    public boolean m_280296_() { return !m_60795_() && m_60819_().m_76178_(); }
    public boolean m_247087_() { return m_60795_() || !m_60819_().m_76178_(); }
    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(this, level, pos, old, moving); }
    public void m_222963_(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) { owner.m_213897_(this, level, pos, random); }
    public void m_60682_(Level level, BlockPos pos, Entity entity) { owner.m_7892_(this, level, pos, entity); }
    public BlockState m_60717_(Rotation r) { return owner.m_6843_(this, r); }
    public BlockState m_60715_(Mirror m) { return owner.m_6943_(this, m); }
    public boolean m_60643_(BlockGetter level, BlockPos pos, net.minecraft.world.entity.EntityType<?> type) { return !m_60812_(level, pos).m_83281_() && m_60819_().m_76178_(); }
    /**
     * Always true here; in Forge the block decides, and dragon-immune blocks refuse the ender
     * dragon.
     */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) { return true; }
    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) { return owner.m_7325_(); }
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
