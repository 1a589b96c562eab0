/*
 * Skips LegendEntity's m_8107_ for any instance that ElbafChains.chained reports, so that method's
 * body does not run while the entity is chained.
 */
package com.obtevan.demoniclegends.mixin.update19819;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.integration.ElbafChains;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class ChainedIdle78Mixin {
    @Inject(method = "m_8107_()V", at = @At("HEAD"), cancellable = true)
    private void staticPrisoner(CallbackInfo info) {
        // The cast through Object gives this its runtime type, the LegendEntity that m_8107_ was
        // called on.
        if (ElbafChains.chained((LegendEntity) (Object) this)) {
            info.cancel();
        }
    }
}
