/*
 * After RigPose.sample returns, passes its matrix array with the entity and partial tick to
 * LokiRestPose.apply, for every entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.integration.LokiRestPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 700)
public abstract class LokiRestPoseMixin {
    @Inject(method = "sample(Lcom/obtevan/demoniclegends/LegendEntity;FZLcom/obtevan/demoniclegends/RigPose$Buffer;)[Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private static void stow(LegendEntity entity, float partial, boolean gui, RigPose.Buffer out, CallbackInfoReturnable<Matrix4f[]> info) {
        // The return value passes through unchanged, so any effect comes from apply editing that
        // array. Priority 700 orders this edit against the other return hook on sample that
        // changes the same matrices.
        LokiRestPose.apply(entity, partial, info.getReturnValue());
    }
}
