/*
 * Brackets each call to the model's custom-animation step: the combat pose is undone at the head
 * and applied again at the tail, so the pose is the last change made in that call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.AnimeCombatPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Restores the combat pose before GeckoLib applies the model's custom animations and poses it
 * again afterwards.
 */
@Mixin(value = GeoModel.class, remap = false)
public abstract class AnimePoseMixin {
    /**
     * With require = 1, loading fails if this injection point cannot be found, instead of the pose
     * silently going unrestored.
     */
    @Inject(method = "setCustomAnimations(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;JLsoftware/bernie/geckolib/core/animation/AnimationState;)V", at = @At("HEAD"), remap = false, require = 1)
    private void restore(GeoAnimatable animatable, long instanceId, AnimationState<?> state, CallbackInfo info) {
        AnimeCombatPose.restore((GeoModel<?>) (Object) this);
    }

    @Inject(method = "setCustomAnimations(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;JLsoftware/bernie/geckolib/core/animation/AnimationState;)V", at = @At("TAIL"), remap = false, require = 1)
    private void pose(GeoAnimatable animatable, long instanceId, AnimationState<?> state, CallbackInfo info) {
        // The partial tick read from this call's animation state is handed to the pose along with
        // the animatable.
        AnimeCombatPose.pose((GeoModel<?>) (Object) this, animatable, state.getPartialTick());
    }
}
