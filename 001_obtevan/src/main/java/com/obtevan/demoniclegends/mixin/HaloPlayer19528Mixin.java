/*
 * Replaces GuardianHalo.eligible for players. A player is eligible exactly when Covenant.rank is
 * above zero, whatever the original check would return.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.standalone.Covenant;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GuardianHalo.class, remap = false)
public abstract class HaloPlayer19528Mixin {
	@Inject(method = "eligible(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
	private static void eligible(LivingEntity entity, CallbackInfoReturnable<Boolean> callback) {
		// Non-player living entities fall through to the original test. A player with rank 0 or
		// below gets false.
		if (entity instanceof Player)
			callback.setReturnValue(Covenant.rank(entity) > 0);
	}
}
