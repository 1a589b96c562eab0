/*
 * Hands the LegendEntity to GiantTargets.align once m_8119_ finishes, so alignment sees that
 * method's results. A TAIL injection is skipped by any early return inside m_8119_.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.GiantTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class GiantBoundsMixin {
	@Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
	private void align(CallbackInfo callback) {
		GiantTargets.align((LegendEntity) (Object) this);
	}
}
