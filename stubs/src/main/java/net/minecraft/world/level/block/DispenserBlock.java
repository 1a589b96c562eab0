// Stand-in for Minecraft: net.minecraft.world.level.block.DispenserBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock extends Block {
    public static final DirectionProperty f_52659_ = BlockStateProperties.f_61374_;
    public DispenserBlock(Properties p) { super(p); }
    /**
     * Defines one property; Minecraft's dispenser has two, and a block entity.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_52659_); }
}
