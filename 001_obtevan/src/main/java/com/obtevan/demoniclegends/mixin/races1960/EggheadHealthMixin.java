/*
 * Lets EggheadCombat supply the value of Balance19528.hp(String) before the original method runs.
 * A positive result becomes the return value and cancels the original.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.EggheadCombat;
import com.obtevan.demoniclegends.update19528.Balance19528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Balance19528.class, remap = false)
public abstract class EggheadHealthMixin {
	@Inject(method = "hp(Ljava/lang/String;)D", at = @At("HEAD"), cancellable = true)
	private static void eggheadHealth(String id, CallbackInfoReturnable<Double> cir) {
		double hp = EggheadCombat.hp(id);
		// A result of zero or below is treated as "no value", so for example a 0 from
		// EggheadCombat lets Balance19528 compute hp as usual.
		if (hp > 0) cir.setReturnValue(hp);
	}
}
