/*
 * For a non-dragon Loki, LegendEntity.m_6087_ is answered with m_6084_, and the original body is
 * skipped.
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
    private void pickable(CallbackInfoReturnable<Boolean> info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Dragons and other profiles fall through, so the original m_6087_ result stands for them.
        if (self.profile() == Profile.LOKI && !self.dragon())
            info.setReturnValue(self.m_6084_());
    }
}
