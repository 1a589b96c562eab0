/*
 * Makes PlayerMorphs.transform return false before its body runs whenever TransformationSeal
 * reports the entity locked.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.PlayerMorphs", remap = false, priority = 10000)
public abstract class WifiPlayerMorphMixin {
    @Inject(method = "transform(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void morph(Entity entity, CallbackInfoReturnable<Boolean> cancel) {
        // Only false is ever forced; an unsealed entity gets whatever transform itself returns.
        if (TransformationSeal.locked(entity)) cancel.setReturnValue(false);
    }
}
