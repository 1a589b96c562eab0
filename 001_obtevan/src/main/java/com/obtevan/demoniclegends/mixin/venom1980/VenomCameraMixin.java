/*
 * Overrides TransformationCameraClient.requested for entities in venom form 2, returning a fixed
 * 16.5 before the original method runs.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.client.TransformationCameraClient;
import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TransformationCameraClient.class, remap = false)
public abstract class VenomCameraMixin {
	@Inject(method = "requested(Lnet/minecraft/world/entity/Entity;D)D", at = @At("HEAD"), cancellable = true)
	private static void camera(Entity entity, double tick, CallbackInfoReturnable<Double> info) {
		// The tick argument is ignored on this path. Forms other than 2 fall through to the
		// original computation.
		if (VenomController.form(entity) == 2)
			info.setReturnValue(16.5d);
	}
}
