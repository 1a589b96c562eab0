// Stand-in for Minecraft: net.minecraft.world.level.block.BannerBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BannerBlock extends Block {
    public static final IntegerProperty f_49007_ = BlockStateProperties.f_61390_;
    /**
     * Takes no DyeColor, unlike Minecraft's BannerBlock constructor.
     */
    public BannerBlock(Properties p) { super(p); }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_49007_); }
}
