// Stand-in for Minecraft: net.minecraft.world.level.EmptyBlockGetter (a world of air).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;
    public BlockEntity m_7702_(BlockPos pos) { return null; }
    public BlockState m_8055_(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }
    public FluidState m_6425_(BlockPos pos) { return net.minecraft.world.level.material.Fluid.EMPTY_FLUID.m_76145_(); }
    public int m_141928_() { return 0; }
    public int m_141937_() { return 0; }
}
