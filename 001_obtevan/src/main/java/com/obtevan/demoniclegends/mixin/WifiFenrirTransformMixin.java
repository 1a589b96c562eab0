/*
 * Refuses FenrirController.changeForm while TransformationSeal.locked holds for the entity, and
 * reports false to the caller.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirMove;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.fenrir.FenrirController", remap = false, priority = 10000)
public abstract class WifiFenrirTransformMixin {
    @Inject(method = "changeForm(Lnet/minecraft/world/entity/LivingEntity;ILcom/obtevan/demoniclegends/fenrir/FenrirMove;)Z", at = @At("HEAD"), cancellable = true)
    private static void morph(LivingEntity entity, int form, FenrirMove order,
            CallbackInfoReturnable<Boolean> cancel) {
        // Form 0 is let through even under the seal, so that request still runs. Any other form,
        // such as 2, returns false without running changeForm, and the order argument is not
        // consulted.
        if (form != 0 && TransformationSeal.locked(entity))
            cancel.setReturnValue(false);
    }
}
