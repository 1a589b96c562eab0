/*
 * Guards block changes in a Level with TerritoryProtection. It injects at the start of m_6933_ for
 * single edits and m_7740_ for destruction, refusing with false. It also wraps the nested m_6933_
 * call made inside m_7740_, so that edit runs inside TerritoryProtection.as with the destroying
 * entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.territory.TerritoryProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, remap = false)
public abstract class TerritoryTerrainMixin {
    /**
     * Every level, client or server, passes its position and the new state through denyChange. A
     * denial returns false without touching the block.
     */
    @Inject(method = "m_6933_", at = @At("HEAD"), cancellable = true)
    private void protectEdits(BlockPos pos, BlockState state, int flags, int limit, CallbackInfoReturnable<Boolean> done) {
        if (TerritoryProtection.denyChange((Level) (Object) this, pos, state)) done.setReturnValue(false);
    }

    /**
     * Only server levels are checked here, with the destroying entity, which may be null.
     */
    @Inject(method = "m_7740_", at = @At("HEAD"), cancellable = true)
    private void protectDestruction(BlockPos pos, boolean drop, Entity by, int limit, CallbackInfoReturnable<Boolean> done) {
        if ((Object) this instanceof ServerLevel level && TerritoryProtection.denied(level, pos, by)) done.setReturnValue(false);
    }

    /**
     * Besides the call's own arguments, the redirect handler receives m_7740_'s parameters, which
     * is how it reaches the entity in by.
     */
    @Redirect(method = "m_7740_", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_6933_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z"))
    private boolean attributedDestruction(Level level, BlockPos pos, BlockState state, int flags, int limit, BlockPos fromPos, boolean drop, Entity by, int depth) {
        // The inner edit still goes through protectEdits, but now inside the scope that
        // TerritoryProtection.as sets up for by.
        return TerritoryProtection.as(by, () -> level.m_6933_(pos, state, flags, limit));
    }
}
