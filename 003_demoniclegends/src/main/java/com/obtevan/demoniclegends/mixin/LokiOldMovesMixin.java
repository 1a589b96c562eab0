/*
 * Turns off two LegendEntity move checks for the LOKI profile by forcing false; other profiles
 * keep the original answers.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false, priority = 2200)
public abstract class LokiOldMovesMixin {
	/**
	 * The gear flag is ignored, so the slam check is false for LOKI whatever its value.
	 */
	private void slam(boolean gear, CallbackInfoReturnable<Boolean> callback) {
		if (((LegendEntity) (Object) this).profile() == Profile.LOKI) {
			callback.setReturnValue(false);
		}
	}

	private void beam(CallbackInfoReturnable<Boolean> callback) {
		if (((LegendEntity) (Object) this).profile() == Profile.LOKI) {
			callback.setReturnValue(false);
		}
	}
}
