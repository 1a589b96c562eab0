/*
 * Hooks RigPose so LokiRestPose.apply receives the entity, the time and the Matrix4f array already
 * held as the callback's return value. Priority 700 sets this mixin's place among others on
 * RigPose.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.integration.LokiRestPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 700)
public abstract class LokiRestPoseMixin {

    // Applies the resting pose to the finished bone matrices.
    private static void stow(LegendEntity entity, float time, boolean gui,
                             RigPose.Buffer buffer, CallbackInfoReturnable<Matrix4f[]> info) {
        // The return value is not reset, so the result is the same array as changed by apply.
        LokiRestPose.apply(entity, time, info.getReturnValue());
    }
}
