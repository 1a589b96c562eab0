/*
 * Hooks the return of RigPose.sample so LokiPose73.apply can work on the matrix array that sample
 * has already built.
 */
package com.obtevan.demoniclegends.mixin.update19814;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.update19814.LokiPose73;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 500)
public abstract class LokiPose73Mixin {
    @Inject(method = "sample(Lcom/obtevan/demoniclegends/LegendEntity;FZLcom/obtevan/demoniclegends/RigPose$Buffer;)[Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private static void nativePose(LegendEntity entity, float t, boolean smooth, RigPose.Buffer buffer, CallbackInfoReturnable<Matrix4f[]> info) {
        // getReturnValue is the array sample is about to return, so LokiPose73.apply sees the
        // finished pose with the entity and t. The smooth flag and the buffer are not passed on.
        LokiPose73.apply(entity, t, info.getReturnValue());
    }
}
