/*
 * Brackets GeckoLib's GeoModel.setCustomAnimations for every model. RogerSpinClient19540.restore
 * runs at the head, before the model's own custom animations, and spin runs at the tail. Spin
 * therefore works on the model after those animations have been applied.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19540.client.RogerSpinClient19540;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(value = GeoModel.class, remap = false)
public abstract class RogerSpin19540Mixin {
    @Inject(method = "setCustomAnimations", at = @At("HEAD"))
    private void legends$restore(GeoAnimatable animatable, long instanceId, AnimationState<?> state,
            CallbackInfo info) {
        // Receives only the model. The animatable, instance id and state are not passed on.
        RogerSpinClient19540.restore((GeoModel<?>) (Object) this);
    }

    @Inject(method = "setCustomAnimations", at = @At("TAIL"))
    private void legends$spin(GeoAnimatable animatable, long instanceId, AnimationState<?> state,
            CallbackInfo info) {
        // TAIL runs after the original body and just before it returns. Spin gets the animatable
        // and the partial tick read from the animation state.
        RogerSpinClient19540.spin((GeoModel<?>) (Object) this, animatable, state.getPartialTick());
    }
}
