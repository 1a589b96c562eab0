package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class ThorClip19528Mixin {
    /**
     * When action() is 93, the returned clip name becomes loki_conqueror_eruption. Every other
     * action keeps its clip.
     */
    @Inject(method = "actionClip()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void thor(CallbackInfoReturnable<String> chained) {
        if (((LegendEntity) (Object) this).action() == 93)
            chained.setReturnValue("loki_conqueror_eruption");
    }
}
