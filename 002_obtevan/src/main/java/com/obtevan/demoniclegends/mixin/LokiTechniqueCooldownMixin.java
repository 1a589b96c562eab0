/*
 * Applies the LokiCooldown gate to the LegendEntity techniques beginHammerSlam, beginRagnirBeam,
 * their public start forms, and startBlast. Head hooks cancel the call, or force a false return,
 * whenever LokiCooldown.ready is false. Return hooks then record a use only when the technique
 * really started. The void methods give no result, so their start is read from the body's action
 * value after the call, while startBlast uses its boolean result. The hooks themselves test no
 * profile, leaving any filtering to LokiCooldown.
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
    private void hammerGate(boolean fire, CallbackInfo callback) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this))
            callback.cancel();
    }

    @Inject(method = "beginHammerSlam", at = @At("RETURN"), remap = false)
    private void hammerUsed(boolean fire, CallbackInfo callback) {
        LegendEntity body = (LegendEntity) (Object) this;
        // An action of 3 or 4 after the call is read as a started slam; any other action records
        // no use.
        if (body.action() == 3 || body.action() == 4)
            LokiCooldown.used(body);
    }

    @Inject(method = "beginRagnirBeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void beamGate(CallbackInfo callback) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this))
            callback.cancel();
    }

    @Inject(method = "beginRagnirBeam", at = @At("RETURN"), remap = false)
    private void beamUsed(CallbackInfo callback) {
        LegendEntity body = (LegendEntity) (Object) this;
        // Likewise, action 6 after the call marks a started beam.
        if (body.action() == 6)
            LokiCooldown.used(body);
    }

    /**
     * The explicit descriptor picks the startHammerSlam form that takes a boolean and returns a
     * boolean; this form and startRagnirBeam get only a gate here, with no use hook.
     */
    @Inject(method = "startHammerSlam(Z)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void publicHammerGate(boolean fire, CallbackInfoReturnable<Boolean> callback) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this))
            callback.setReturnValue(false);
    }

    @Inject(method = "startRagnirBeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void publicBeamGate(CallbackInfoReturnable<Boolean> callback) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this))
            callback.setReturnValue(false);
    }

    @Inject(method = "startBlast", at = @At("HEAD"), cancellable = true, remap = false)
    private void blastGate(CallbackInfoReturnable<Boolean> callback) {
        if (!LokiCooldown.ready((LegendEntity) (Object) this))
            callback.setReturnValue(false);
    }

    @Inject(method = "startBlast", at = @At("RETURN"), remap = false)
    private void blastUsed(CallbackInfoReturnable<Boolean> callback) {
        // Only a true result from the original method records a use; a call gated by blastGate
        // returns at the head and never reaches this hook.
        if (callback.getReturnValueZ())
            LokiCooldown.used((LegendEntity) (Object) this);
    }
}
