/*
 * For a LOKI LegendEntity whose dragon() is false, the pickable check returns the entity's
 * m_6084_() value. Other profiles, and a dragon() of true, keep the original result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiHitboxMixin {
	private void pickable(CallbackInfoReturnable<Boolean> callback) {
		LegendEntity entity = (LegendEntity) (Object) this;
		if (entity.profile() == Profile.LOKI && !entity.dragon()) {
			callback.setReturnValue(entity.m_6084_());
		}
	}
}
