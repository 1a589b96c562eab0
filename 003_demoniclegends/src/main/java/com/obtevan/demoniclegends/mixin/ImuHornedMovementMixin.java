/*
 * Hooks HornedWarrior's speed handling so that a ServerPlayer for which ImuMovement.nativeBody is
 * true gets ImuMovement.normalize applied. Other entities pass through, the ranged flag is
 * ignored, and the hooked method is never cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.ImuMovement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HornedWarrior.class, remap = false)
public abstract class ImuHornedMovementMixin {
	private static void nativeSpeed(LivingEntity entity, boolean ranged, CallbackInfo callback) {
		if (entity instanceof ServerPlayer player && ImuMovement.nativeBody(player)) {
			ImuMovement.normalize(player);
		}
	}
}
