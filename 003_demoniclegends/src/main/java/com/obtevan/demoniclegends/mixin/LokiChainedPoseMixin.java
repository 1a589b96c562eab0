/*
 * After RigPose produces its Matrix4f array, hands that array and a time value to
 * LokiChainedPose.apply whenever ElbafChains.chained is true for the entity. The returned array
 * itself is not replaced.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.LokiChainedPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 800)
public abstract class LokiChainedPoseMixin {
	private static void newera$chained(LegendEntity entity, float partialTick, boolean firstPerson,
			RigPose.Buffer buffer, CallbackInfoReturnable<Matrix4f[]> callback) {
		// The time is (f_19797_ + partialTick) / 20, so 40 and 0.5 give 2.025.
		if (ElbafChains.chained(entity))
			LokiChainedPose.apply(callback.getReturnValue(),
					(entity.f_19797_ + partialTick) / 20.0F);
	}
}
