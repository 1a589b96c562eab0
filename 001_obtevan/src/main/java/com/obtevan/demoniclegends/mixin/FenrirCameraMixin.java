/*
 * Gives FenrirClient first chance at the camera-angle event handled by FruitFormClient.camera.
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
		// When positionCamera returns true, FruitFormClient's own camera handling is skipped for
		// this event. When it returns false, that handling runs as usual.
		if (FenrirClient.positionCamera(event)) info.cancel();
	}
}
