/*
 * After CombatUpgrade.tick returns, forces its result to true whenever RocksMoves19526.legacy
 * reports the legend. A false legacy answer leaves the original return value.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19526.RocksMoves19526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatUpgrade.class, remap = false)
public abstract class RocksLegacy19526Mixin {
    @Inject(method = "tick", at = @At("RETURN"), cancellable = true)
    private static void legends$legacy(LegendEntity legend, CallbackInfoReturnable<Boolean> info) {
        // The RETURN injection fires on every return path after the original body, so legacy is
        // called even when tick already returned true.
        if (RocksMoves19526.legacy(legend))
            info.setReturnValue(true);
    }
}
