/*
 * Hooks the head of a LiquidBlock method, identified by its descriptor, and makes FloatingShips
 * the only judge of whether that method runs at all.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.physics.FloatingShips;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses liquid refill while {@link FloatingShips} reports quiet water for the level.
 */
@Mixin(LiquidBlock.class)
public abstract class FloatingShipWaterMixin {
	@Inject(method = "m_6807_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)V", at = @At("HEAD"), cancellable = true)
	private void newera$quietRefill(BlockState state, Level level, BlockPos pos,
			BlockState neighbor, boolean deep, CallbackInfo ci) {
		// The decision depends only on the level, never on the position or either block state;
		// cancelling at the head skips all liquid logic in the method.
		if (FloatingShips.quietWater(level)) ci.cancel();
	}
}
