/*
 * Applies the transformation seal to LegendEntity at three method heads: the tick method,
 * startTransformation and setDragonForm. All three check TransformationSeal.locked on the entity
 * itself.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * While Loki's transformations are sealed, the next transformation is pushed
 * back, enabling morphs is refused and directional calls are cancelled.
 */
@Mixin(targets = "com.obtevan.demoniclegends.LegendEntity", remap = false, priority = 10000)
public abstract class WifiLokiTransformMixin {

    /**
     * Shadows the target's field of that name so that the tick hook can push it later.
     */
    @Shadow private int nextTransformation;

    @Inject(method = "m_8107_()V", at = @At("HEAD"))
    private void continueHumanCombat(CallbackInfo info) {
        Entity loki = (Entity)(Object)this;
        // While sealed, each tick moves the scheduled value to at least two ticks past the current
        // tick count, so it stays ahead of the clock. For example, at count 100 a value of 50
        // becomes 102, while Math.max leaves a value of 500 alone.
        if (TransformationSeal.locked(loki))
            nextTransformation = Math.max(nextTransformation, loki.f_19797_ + 2);
    }

    @Inject(method = "startTransformation(Z)Z", at = @At("HEAD"), cancellable = true)
    private void morph(boolean enable, CallbackInfoReturnable<Boolean> info) {
        // Only enabling is refused: startTransformation(false) still runs, while a sealed,
        // enabling call returns false without running.
        if (enable && TransformationSeal.locked((Entity)(Object)this)) info.setReturnValue(false);
    }

    @Inject(method = "setDragonForm(Z)V", at = @At("HEAD"), cancellable = true)
    private void direct(boolean directional, CallbackInfo info) {
        // setDragonForm(false) is never cancelled; only the true argument is blocked while sealed.
        if (directional && TransformationSeal.locked((Entity)(Object)this)) info.cancel();
    }
}
