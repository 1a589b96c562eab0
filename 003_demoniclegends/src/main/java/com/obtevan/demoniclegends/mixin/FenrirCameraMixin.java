/*
 * Gives FenrirClient first claim on camera placement: at the head of FruitFormClient.camera,
 * FenrirClient.positionCamera runs with the ComputeCameraAngles event, and a true result skips the
 * fruit form camera code, while false leaves the original method to run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.fenrir.client.FenrirClient;

import net.minecraftforge.client.event.ViewportEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FruitFormClient.class, remap = false)
public abstract class FenrirCameraMixin {
    @Inject(method = "camera(Lnet/minecraftforge/client/event/ViewportEvent$ComputeCameraAngles;)V", at = @At("HEAD"), cancellable = true)
    private static void position(ViewportEvent.ComputeCameraAngles event, CallbackInfo info) {
        if (FenrirClient.positionCamera(event))
            info.cancel();
    }
}
