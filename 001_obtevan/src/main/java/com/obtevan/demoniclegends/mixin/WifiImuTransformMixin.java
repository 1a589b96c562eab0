/*
 * Cancels ImuEntity.transform on an Imu that TransformationSeal.locked reports as sealed.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.neronaimu.ImuEntity", remap = false, priority = 10000)
public abstract class WifiImuTransformMixin {
    @Inject(method = "transform()V", at = @At("HEAD"), cancellable = true)
    private void transform(CallbackInfo cancel) {
        // transform returns nothing, so the refusal is silent: the call ends before its body, and
        // a call made after the seal lifts runs normally.
        if (TransformationSeal.locked((Entity)(Object)this)) cancel.cancel();
    }
}
