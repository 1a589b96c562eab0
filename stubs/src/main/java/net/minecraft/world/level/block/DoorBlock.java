// Stand-in for Minecraft: net.minecraft.world.level.block.DoorBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public DoorBlock(Properties p) { super(p); }
    /**
     * Defines one property; Minecraft's door has five.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_52727_); }
}
