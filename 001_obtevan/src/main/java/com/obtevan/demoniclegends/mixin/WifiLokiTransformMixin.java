/*
 * Holds a sealed LegendEntity in its current form through three hooks. The m_8107_ hook keeps the
 * shadowed nextTransformation ahead of f_19797_, startTransformation into the demon form returns
 * false, and setDragonForm(true) is cancelled.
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

@Mixin(targets = "com.obtevan.demoniclegends.LegendEntity", remap = false, priority = 10000)
public abstract class WifiLokiTransformMixin {
    /**
     * This is the target's own field, so writes here change the entity's transformation schedule
     * directly.
     */
    @Shadow private int nextTransformation;

    @Inject(method = "m_8107_()V", at = @At("HEAD"))
    private void continueHumanCombat(CallbackInfo ignored) {
        Entity self = (Entity)(Object)this;
        // Runs at the head of each m_8107_ call. With f_19797_ at 100 and nextTransformation at
        // 50, it becomes 102, while a value of 300 is left alone; Math.max never moves a later
        // value earlier.
        if (TransformationSeal.locked(self))
            nextTransformation = Math.max(nextTransformation, self.f_19797_ + 2);
    }

    @Inject(method = "startTransformation(Z)Z", at = @At("HEAD"), cancellable = true)
    private void morph(boolean demon, CallbackInfoReturnable<Boolean> cancel) {
        // A request with demon false is not blocked, and neither is any request on an unsealed
        // entity.
        if (demon && TransformationSeal.locked((Entity)(Object)this))
            cancel.setReturnValue(false);
    }

    /**
     * A direct switch into the dragon form (true) is cancelled under the seal. The switch back to
     * human (false), which the seal's revert makes, goes on.
     */
    @Inject(method = "setDragonForm(Z)V", at = @At("HEAD"), cancellable = true)
    private void direct(boolean manual, CallbackInfo cancel) {
        if (manual && TransformationSeal.locked((Entity)(Object)this)) cancel.cancel();
    }
}
