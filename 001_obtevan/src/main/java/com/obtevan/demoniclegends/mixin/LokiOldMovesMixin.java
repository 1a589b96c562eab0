/*
 * Makes startHammerSlam and startRagnirBeam refuse for the Loki profile: each hook runs at the
 * head and returns false, so the method body is skipped and callers see a refusal.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false, priority = 2200)
public abstract class LokiOldMovesMixin {
    @Inject(method = "startHammerSlam(Z)Z", at = @At("HEAD"), cancellable = true)
    private void slam(boolean active, CallbackInfoReturnable<Boolean> info) {
        // Other profiles fall through untouched. LokiCooldown also gates this method at its head
        // with a false result, so a Loki gets false whichever hook runs first.
        if (((LegendEntity) (Object) this).profile() == Profile.LOKI) info.setReturnValue(false);
    }

    @Inject(method = "startRagnirBeam()Z", at = @At("HEAD"), cancellable = true)
    private void beam(CallbackInfoReturnable<Boolean> info) {
        if (((LegendEntity) (Object) this).profile() == Profile.LOKI) info.setReturnValue(false);
    }
}
