/*
 * Puts LokiCooldown in front of CombatUpgrade.begin. The head hook makes begin return false
 * without running while LokiCooldown.ready says no. The return hook records a use only when begin
 * reports true. Because the gated path returns at the head, it never reaches the return hook, so a
 * refused call does not count as a use.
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
    private static void gate(LegendEntity body, int variant, CallbackInfoReturnable<Boolean> callback) {
        if (!LokiCooldown.ready(body))
            callback.setReturnValue(false);
    }

    @Inject(method = "begin", at = @At("RETURN"), remap = false)
    private static void used(LegendEntity body, int variant, CallbackInfoReturnable<Boolean> callback) {
        if (callback.getReturnValueZ())
            LokiCooldown.used(body);
    }
}
