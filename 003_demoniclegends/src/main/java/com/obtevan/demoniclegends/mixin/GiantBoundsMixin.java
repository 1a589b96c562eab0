package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.GiantTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets {@link GiantTargets} align the legend entity's size and bounds. */
@Mixin(value = LegendEntity.class, remap = false)
public abstract class GiantBoundsMixin {
	/**
	 * Called on the legend entity so its size and bounds follow GiantTargets.
	 */
	private void align(CallbackInfo ci) {
		GiantTargets.align((LegendEntity) (Object) this);
	}
}
