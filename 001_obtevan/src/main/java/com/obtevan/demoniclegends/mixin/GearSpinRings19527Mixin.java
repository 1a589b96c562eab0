/*
 * Suppresses rings 2 and 3 in ReferenceGearScene.emit by cancelling the call before anything
 * reaches the sink. Every other ring index, including any outside the usual range, falls through
 * to the original method.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combatvisual.AnimeGeometry;
import com.obtevan.demoniclegends.gear5.ReferenceGearScene;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ReferenceGearScene.class, remap = false)
public abstract class GearSpinRings19527Mixin {
	@Inject(method = "emit(IDLcom/obtevan/demoniclegends/combatvisual/AnimeGeometry$Sink;)V", at = @At("HEAD"), cancellable = true)
	private static void rings(int ring, double t, AnimeGeometry.Sink sink, CallbackInfo callback) {
		// Nothing is written to the sink for these two indices, so callers receive no geometry for
		// them.
		if (ring == 2 || ring == 3)
			callback.cancel();
	}
}
