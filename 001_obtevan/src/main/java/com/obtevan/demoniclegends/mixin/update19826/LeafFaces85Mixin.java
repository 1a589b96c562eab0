/*
 * Makes BlockBehaviour.m_6104_ answer true between two neighbouring states of the same leaves
 * block when both have the f_54419_ property set. Every other pair, and either property unset,
 * goes to the original logic.
 */
package com.obtevan.demoniclegends.mixin.update19826;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockBehaviour.class, remap = false)
public abstract class LeafFaces85Mixin {
    @Inject(method = "m_6104_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;)Z", at = @At("HEAD"), cancellable = true)
    private void foliage(BlockState state, BlockState adjacent, Direction side,
                         CallbackInfoReturnable<Boolean> callback) {
        // The LeavesBlock test and the same-block test come first, so f_54419_ is only read from
        // states of a leaves block. The side argument is ignored, so all six faces are treated
        // alike.
        if (state.m_60734_() instanceof LeavesBlock && state.m_61143_(LeavesBlock.f_54419_) && adjacent.m_60734_() == state.m_60734_()
                && adjacent.m_61143_(LeavesBlock.f_54419_))
            callback.setReturnValue(true);
    }
}
