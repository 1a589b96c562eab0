/*
 * Forces LuffyBalance.sameLuffyModifiers to return true for EggheadLuffyEntity instances, so
 * callers treat them as matching. Every other entity reaches the original check.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.egghead19545.EggheadLuffyEntity;
import com.obtevan.demoniclegends.integration.LuffyBalance;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LuffyBalance.class, remap = false)
public abstract class LuffyBalanceMixin {
	@Inject(method = "sameLuffyModifiers(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
	private static void sameLuffyModifiers(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// On a match the return value is set and the original body is skipped. Any other value,
		// including null, fails the instanceof test and changes nothing.
		if (entity instanceof EggheadLuffyEntity) cir.setReturnValue(true);
	}
}
