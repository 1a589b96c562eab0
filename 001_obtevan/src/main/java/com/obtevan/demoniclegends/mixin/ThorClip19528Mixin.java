/*
 * Changes the answer of LegendEntity.actionClip while the Thor ability's action is current, so
 * callers of actionClip get the eruption clip for that action.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19528.ThorAbility19528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class ThorClip19528Mixin {
    /**
     * When action() is ThorAbility19528.ACTION, the returned clip name becomes
     * loki_conqueror_eruption. Every other action keeps its clip.
     */
    @Inject(method = "actionClip()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void thor(CallbackInfoReturnable<String> chained) {
        // The cast through Object is how a mixin reaches its target type. setReturnValue cancels
        // actionClip, so its own body never runs for this action.
        if (((LegendEntity) (Object) this).action() == ThorAbility19528.ACTION)
            chained.setReturnValue("loki_conqueror_eruption");
    }
}
