// Stand-in for Minecraft: net.minecraft.world.level.block.LiquidBlock (water and lava blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty f_54688_ = BlockStateProperties.f_61422_;
    private final Fluid fluid;
    public LiquidBlock(Fluid fluid, Properties p) { super(p.m_60910_()); this.fluid = fluid; }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54688_); }
    /**
     * Ignores the level property, unlike Minecraft, where higher levels give flowing states.
     */
    public FluidState m_5888_(BlockState state) { return fluid.m_76145_(); }
    /**
     * Empty: placed liquid never spreads, unlike Minecraft.
     */
    public void m_6807_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState old, boolean moving) {}
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
