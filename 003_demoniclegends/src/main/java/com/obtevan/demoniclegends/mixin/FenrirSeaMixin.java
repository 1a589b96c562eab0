package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces SeaWeakness.user to answer true for entities that FenrirController.garling or
 * FenrirController.fruit accepts; for anyone else the original check runs and decides the answer.
 */
@Mixin(value = SeaWeakness.class, remap = false)
public abstract class FenrirSeaMixin {
    @Inject(method = "user(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void user(LivingEntity entity, CallbackInfoReturnable<Boolean> info) {
        // Either test alone is enough to force true.
        if (FenrirController.garling(entity) || FenrirController.fruit(entity)) info.setReturnValue(true);
    }
}
