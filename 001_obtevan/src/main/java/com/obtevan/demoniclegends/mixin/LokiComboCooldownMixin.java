/*
 * Puts a cooldown on CombatUpgrade.begin. The first hook makes begin return false at once while
 * LokiCooldown.ready is false. The second hook records a use whenever begin ends with true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatUpgrade.class, remap = false)
public abstract class LokiComboCooldownMixin {

    @Inject(method = "begin", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$gate(LegendEntity self, int combo,
                                    CallbackInfoReturnable<Boolean> ci) {
        // Setting the return value here ends begin before its original body, so a blocked combo
        // never starts and no use is recorded for it.
        if (!LokiCooldown.ready(self)) ci.setReturnValue(false);
    }

    @Inject(method = "begin", at = @At("RETURN"), remap = false)
    private static void newera$used(LegendEntity self, int combo,
                                    CallbackInfoReturnable<Boolean> ci) {
        // Only calls that return true reach LokiCooldown.used, so attempts the original logic
        // refuses do not count as uses.
        if (ci.getReturnValueZ()) LokiCooldown.used(self);
    }
}
