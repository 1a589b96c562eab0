/*
 * Overrides LegendEntity.m_6087_ for LOKI-profile bodies that are not in dragon form, answering
 * with m_6084_() instead of running the original check, while every other body keeps the original
 * result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiHitboxMixin {

    @Inject(method = "m_6087_", at = @At("HEAD"), cancellable = true, remap = false)
    private void pickable(CallbackInfoReturnable<Boolean> callback) {
        LegendEntity body = (LegendEntity) (Object) this;
        if (body.profile() == Profile.LOKI && !body.dragon())
            callback.setReturnValue(body.m_6084_());
    }
}
