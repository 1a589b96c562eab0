/*
 * Hands the Genie-1 power routine of StandaloneGears to NpcForms108: whenever genie1Powers is
 * entered, NpcForms108.luffy is consulted first, and a true result cancels the routine for that
 * call.
 */
package com.obtevan.demoniclegends.mixin.update19848;

import com.obtevan.demoniclegends.update19848.NpcForms108;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.gear5.StandaloneGears", remap = false, priority = 2800)
/**
 * Update Anchor: Cancels the native Genie-1 powers when NpcForms108 handles the entity.
 *
 * Finite target list:
 * - StandaloneGears#genie1Powers(LuffyWanoCountryEntity)
 */
public abstract class Luffy108Mixin {
	@Inject(method = "genie1Powers", at = @At("HEAD"), cancellable = true)
	private static void genie(LuffyWanoCountryEntity luffy, CallbackInfo ci) {
		// On false, the original genie1Powers body runs as before.
		if (NpcForms108.luffy(luffy))
			ci.cancel();
	}
}
