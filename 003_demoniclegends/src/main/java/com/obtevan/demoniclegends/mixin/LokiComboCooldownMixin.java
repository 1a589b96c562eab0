/*
 * Wraps a CombatUpgrade combo check with LokiCooldown. The gate handler forces false while
 * LokiCooldown.ready is false, and the used handler reports to LokiCooldown.used only when the
 * result is true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatUpgrade.class, remap = false)
public abstract class LokiComboCooldownMixin {
	private static void gate(LegendEntity entity, int combo, CallbackInfoReturnable<Boolean> callback) {
		if (!LokiCooldown.ready(entity)) {
			callback.setReturnValue(false);
		}
	}

	private static void used(LegendEntity entity, int combo, CallbackInfoReturnable<Boolean> callback) {
		// Only a true boolean result is recorded, so a refused combo never counts as a use.
		if (callback.getReturnValueZ()) {
			LokiCooldown.used(entity);
		}
	}
}
