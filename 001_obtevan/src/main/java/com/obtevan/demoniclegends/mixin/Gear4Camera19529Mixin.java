/*
 * Overrides the camera distance that TransformationCameraClient.distance computes whenever
 * Gear4Client19529.form reports a form for the entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.TransformationCameraClient;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
    value = TransformationCameraClient.class,
    remap = false
)
public abstract class Gear4Camera19529Mixin {

    @Inject(method = "distance", at = @At("RETURN"), cancellable = true, remap = false)
    private static void camera(Entity entity, double distance, CallbackInfoReturnable<Double> call) {
        int form = Gear4Client19529.form(entity);
        // Form 1 returns 8.5 and any other positive form returns 7.0; zero or a negative form
        // keeps the distance already computed.
        if (form > 0)
            call.setReturnValue(form == 1 ? 8.5D : 7.0D);
    }
}
