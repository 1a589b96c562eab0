/*
 * Hooks StandaloneGears.ai so that when ExpansionCombat.npcCymbal returns true for the body, the
 * rest of ai is skipped for that call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.gear5.StandaloneGears", remap = false)
public abstract class DawnCymbalAiMixin {
	@Inject(method = "ai", at = @At("HEAD"), cancellable = true, require = 1)
	private static void ai(LuffyWanoCountryEntity body, CallbackInfo callback) {
		// npcCymbal is called on every ai call, so whatever it does happens before the skip
		// decision.
		if (ExpansionCombat.npcCymbal(body)) callback.cancel();
	}
}
