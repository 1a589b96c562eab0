// Stand-in for Minecraft: net.minecraft.world.level.block.FenceGateBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceGateBlock extends Block {
    public static final BooleanProperty f_53341_ = BlockStateProperties.f_61446_;
    public FenceGateBlock(Properties p) { super(p); }
    /**
     * Defines one property; Minecraft's fence gate has four.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_53341_); }
}
