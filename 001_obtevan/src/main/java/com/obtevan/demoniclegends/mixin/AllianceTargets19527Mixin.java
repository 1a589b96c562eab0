package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19527.Alliances19527;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 19527. Makes {@link ThornTargets} treat entities allied through {@link Alliances19527} as friendly
 * and never as enemies.
 */
@Mixin(value = ThornTargets.class, remap = false, priority = 8000)
public abstract class AllianceTargets19527Mixin {
	/**
	 * Only ever grants: pairs that are not allied fall through to the ordinary rule. Both methods
	 * use the same allied test, so an allied pair is friendly and never an enemy.
	 */
	@Inject(method = "ally", at = @At("HEAD"), cancellable = true, remap = false)
	private static void friendly(LivingEntity source, Entity other, CallbackInfoReturnable<Boolean> info) {
		if (Alliances19527.allied(source, other))
			info.setReturnValue(true);
	}

	/**
	 * Only ever refuses: allied entities are reported as no enemy, everything else keeps the
	 * ordinary answer.
	 */
	@Inject(method = "enemy", at = @At("HEAD"), cancellable = true, remap = false)
	private static void enemy(LivingEntity source, LivingEntity enemy, CallbackInfoReturnable<Boolean> info) {
		// Running at the head, this answer takes precedence over any enemy rule inside
		// ThornTargets.
		if (Alliances19527.allied(source, enemy))
			info.setReturnValue(false);
	}
}
