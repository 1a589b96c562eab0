/*
 * Keeps sand from falling in chosen places. When a falling block's scheduled tick begins, the tick
 * is cancelled if the block is sand and Dawn118.sand approves that level and position.
 */
package com.obtevan.demoniclegends.mixin.update19858;

import com.obtevan.demoniclegends.update19858.Dawn118;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FallingBlock.class, remap = false)
public abstract class DawnSand118Mixin {
    @Inject(method = "m_213897_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V", at = @At("HEAD"), cancellable = true)
    private void stable(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        // The SandBlock test runs first, so Dawn118.sand is consulted only for sand, and every
        // other falling block keeps its normal tick.
        if (state.m_60734_() instanceof SandBlock && Dawn118.sand(level, pos)) ci.cancel();
    }
}
