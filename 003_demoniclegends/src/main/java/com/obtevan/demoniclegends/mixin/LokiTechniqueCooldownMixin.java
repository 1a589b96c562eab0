/*
 * Puts LegendEntity's hammer, beam and blast techniques behind LokiCooldown. Gate handlers cancel
 * the target, or make it return false, while LokiCooldown.ready is false. The used handlers charge
 * the cooldown by reading the resulting action or return value, so they only mean something once
 * the technique has run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiTechniqueCooldownMixin {

    private void hammerGate(boolean vortex, CallbackInfo info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.cancel();
    }

    // Charged only once the start actually took.
    private void hammerUsed(boolean vortex, CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Only action values 3 or 4 charge the cooldown. Any other value leaves it untouched.
        if (self.action() == 3 || self.action() == 4)
            LokiCooldown.used(self);
    }

    private void beamGate(CallbackInfo info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.cancel();
    }

    private void beamUsed(CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Only action 6 charges the cooldown here.
        if (self.action() == 6) LokiCooldown.used(self);
    }

    /**
     * The boolean variants report false rather than cancelling, so their callers see the refusal
     * as a result.
     */
    private void publicHammerGate(boolean vortex, CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    private void publicBeamGate(CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    private void blastGate(CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    // Charged only when the cast reports success.
    private void blastUsed(CallbackInfoReturnable<Boolean> info) {
        if (info.getReturnValueZ()) LokiCooldown.used((LegendEntity) (Object) this);
    }
}
