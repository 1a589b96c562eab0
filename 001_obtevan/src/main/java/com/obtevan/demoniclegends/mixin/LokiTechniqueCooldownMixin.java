/*
 * Gates the hammer slam, beam and blast entry points on LegendEntity behind LokiCooldown. Each
 * head hook cancels or returns false when ready is false, and each return hook calls used only
 * when the technique actually started. Both the begin methods and the public start methods are
 * gated. Nothing here checks the profile; that is left to LokiCooldown.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiTechniqueCooldownMixin {
    @Inject(method = "beginHammerSlam", at = @At("HEAD"), cancellable = true, remap = false)
    private void hammerGate(boolean active, CallbackInfo info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.cancel();
    }

    @Inject(method = "beginHammerSlam", at = @At("RETURN"), remap = false)
    private void hammerUsed(boolean active, CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Success is read from the action afterwards: 3 or 4 after beginHammerSlam counts as
        // started, and any other action sets no cooldown.
        if (self.action() == 3 || self.action() == 4) LokiCooldown.used(self);
    }

    @Inject(method = "beginRagnirBeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void beamGate(CallbackInfo info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.cancel();
    }

    @Inject(method = "beginRagnirBeam", at = @At("RETURN"), remap = false)
    private void beamUsed(CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Likewise, only action 6 after beginRagnirBeam counts as the beam having started.
        if (self.action() == 6) LokiCooldown.used(self);
    }

    /**
     * A refused public call returns false to its caller, and no cooldown is recorded for it here.
     */
    @Inject(method = "startHammerSlam(Z)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void publicHammerGate(boolean active, CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    @Inject(method = "startRagnirBeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void publicBeamGate(CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    @Inject(method = "startBlast", at = @At("HEAD"), cancellable = true, remap = false)
    private void blastGate(CallbackInfoReturnable<Boolean> info) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this)) info.setReturnValue(false);
    }

    @Inject(method = "startBlast", at = @At("RETURN"), remap = false)
    private void blastUsed(CallbackInfoReturnable<Boolean> info) {
        // Uses the returned boolean directly, so only a true result from startBlast starts the
        // cooldown.
        if (info.getReturnValueZ()) LokiCooldown.used((LegendEntity) (Object) this);
    }
}
