/*
 * Overrides TransformationCameraClient.requested so that an entity with an active Susano on the
 * client gets a fixed camera distance; every other entity keeps the computed one.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.TransformationCameraClient;
import com.obtevan.demoniclegends.update19522.client.UpdateClient19522;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TransformationCameraClient.class, remap = false)
public abstract class SusanoCamera19528Mixin {

    @Inject(method = "requested(Lnet/minecraft/world/entity/Entity;D)D", at = @At("HEAD"), cancellable = true)
    private static void requested(Entity entity, double currentDistance, CallbackInfoReturnable<Double> info) {
        // 23.0 replaces the distance whatever currentDistance was. A null entity skips the check
        // and keeps the native result.
        if (entity != null && UpdateClient19522.active(entity)) info.setReturnValue(23.0D);
    }
}
