/*
 * Restores normal movement after HornedWarrior.apply returns. This applies to server players that
 * ImuMovement.nativeBody accepts, and it calls ImuMovement.normalize for them.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.ImuMovement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HornedWarrior.class, remap = false)
public abstract class ImuHornedMovementMixin {
	@Inject(method = "apply", at = @At("RETURN"), remap = false)
	private static void nativeSpeed(LivingEntity living, boolean active, CallbackInfo callback) {
		// Runs on every return from apply, whatever the active flag is. Other entities, and
		// players that nativeBody rejects, keep whatever apply set.
		if (living instanceof ServerPlayer player && ImuMovement.nativeBody(player))
			ImuMovement.normalize(player);
	}
}
