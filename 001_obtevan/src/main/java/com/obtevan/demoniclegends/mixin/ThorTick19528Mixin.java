/*
 * Runs ThorAbility19528.tick ahead of each LokiVideoCombat.tick call. When it reports true, the
 * Loki tick returns true without running its body.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.update19528.ThorAbility19528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LokiVideoCombat.class, remap = false)
public abstract class ThorTick19528Mixin {
    @Inject(method = "tick(Lcom/obtevan/demoniclegends/LegendEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void thor(LegendEntity self, CallbackInfoReturnable<Boolean> cancel) {
        // A false result never forces a return, so the ordinary Loki combat tick then goes on for
        // the same entity.
        if (ThorAbility19528.tick(self)) cancel.setReturnValue(true);
    }
}
