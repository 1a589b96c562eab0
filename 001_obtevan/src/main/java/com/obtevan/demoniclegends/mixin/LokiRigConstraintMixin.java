/*
 * After RigPose.sample returns, applies LokiHandConstraint to the returned matrices for a
 * non-dragon Loki. It passes the current action and that action's time at the given partial tick.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false)
public abstract class LokiRigConstraintMixin {
    @Inject(method = "sample(Lcom/obtevan/demoniclegends/LegendEntity;FZLcom/obtevan/demoniclegends/RigPose$Buffer;)[Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private static void grips(LegendEntity entity, float partialTick, boolean showSword, RigPose.Buffer out,
            CallbackInfoReturnable<Matrix4f[]> info) {
        // Other profiles and dragon Lokis keep the pose exactly as sampled. The boolean argument
        // plays no part in whether the constraint runs.
        if (entity.profile() == Profile.LOKI && !entity.dragon())
            LokiHandConstraint.apply(entity.action(), entity.actionTime(partialTick), info.getReturnValue());
    }
}
