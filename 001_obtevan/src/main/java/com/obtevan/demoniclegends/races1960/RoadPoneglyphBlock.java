/*
 * Builds a structure of invisible blocks: each part stores its offset, 0 to 7 per axis, from a
 * Core block at the origin, and the Core alone has a facing and the block entity. Clicking any
 * block, or replacing it with a different block, reaches RoadPoneglyphs with the origin position,
 * so the whole structure acts as one.
 */
package com.obtevan.demoniclegends.races1960;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public class RoadPoneglyphBlock extends Block {
	public static final IntegerProperty X = IntegerProperty.m_61631_("offset_x", 0, 7);
	public static final IntegerProperty Y = IntegerProperty.m_61631_("offset_y", 0, 7);
	public static final IntegerProperty Z = IntegerProperty.m_61631_("offset_z", 0, 7);
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	public RoadPoneglyphBlock() { this(false); }
	/**
	 * Hardness -1 makes it unbreakable by mining and pistons cannot push it; the default state
	 * sets only the properties each variant defines.
	 */
	protected RoadPoneglyphBlock(boolean core) { super(BlockBehaviour.Properties.m_284310_().m_60913_(-1F, 3_600_000F).m_60918_(SoundType.f_56710_).m_60977_().m_278166_(PushReaction.BLOCK)); m_49959_(core ? f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH) : f_49792_.m_61090_().m_61124_(X, 0).m_61124_(Y, 0).m_61124_(Z, 0)); }
	@Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(X, Y, Z); }
	/**
	 * Subtracts the stored offsets: a part at 105, 64, 203 with offsets 5, 0, 3 gives origin 100,
	 * 64, 200; a Core is checked first because it has no offset properties.
	 */
	public static BlockPos origin(BlockPos pos, BlockState state) { return state.m_60734_() instanceof Core ? pos : pos.m_7918_(-state.m_61143_(X), -state.m_61143_(Y), -state.m_61143_(Z)); }
	@Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
	@Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Only a server player triggers the interaction.
		if (player instanceof ServerPlayer sp) RoadPoneglyphs.interact(sp, origin(pos, state)); return InteractionResult.m_19078_(level.f_46443_);
	}
	@Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		// A state change within the same block is not a removal; a real replacement, on the server
		// only, removes the structure recorded at the origin.
		if (!state.m_60734_().equals(next.m_60734_()) && !level.f_46443_) RoadPoneglyphs.remove(level, origin(pos, state)); super.m_6810_(state, level, pos, next, moving);
	}
	public static final class Core extends RoadPoneglyphBlock implements EntityBlock {
		public Core() { super(true); }
		/**
		 * Replaces the offset properties with FACING alone.
		 */
		@Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
		@Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new RoadPoneglyphEntity(pos, state); }
	}
}
