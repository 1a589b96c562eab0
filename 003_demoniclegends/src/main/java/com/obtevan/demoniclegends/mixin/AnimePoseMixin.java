package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.AnimeCombatPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Applies and restores anime-style combat pose overrides on GeckoLib models. */
@Mixin(value = GeoModel.class, remap = false)
public abstract class AnimePoseMixin {

    /** Restores the bones touched by the pose overrides. */
    private void restore(GeoAnimatable instance, long instanceId, AnimationState<?> animationState, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a GeoModel at compile
        // time, while at runtime this is the target model.
        AnimeCombatPose.restore((GeoModel<?>) (Object) this);
    }

    /** Applies anime-style pose overrides to the model bones. */
    private void pose(GeoAnimatable instance, long instanceId, AnimationState<?> animationState, CallbackInfo ci) {
        // Receives the animatable and the partial tick of the current frame.
        AnimeCombatPose.pose((GeoModel<?>) (Object) this, instance, animationState.getPartialTick());
    }
}
