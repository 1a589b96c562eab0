// Stand-in for Minecraft: net.minecraft.world.level.block.ChestBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61392_;
    public ChestBlock(Properties p) { super(p); }
    /**
     * Has no waterlogged property, which Minecraft's chest also has.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_51478_, f_51479_); }
    public static Direction m_51584_(BlockState state) {
        Direction d = state.m_61143_(f_51478_);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? d.m_122427_() : d.m_122428_();
    }
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    /** Used: on the server the chest's menu opens for the player (its loot table, if any, fills it first). */
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        // Opens only this chest's own inventory; Minecraft opens the combined 54-slot menu for a
        // double chest.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp && level.m_7702_(pos) instanceof ChestBlockEntity chest) sp.m_5893_(chest);
        return net.minecraft.world.InteractionResult.CONSUME;
    }
}
