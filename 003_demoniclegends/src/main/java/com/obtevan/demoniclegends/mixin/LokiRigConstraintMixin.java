/*
 * Hooks RigPose so LokiHandConstraint adjusts the bone matrices held as the callback's return
 * value for a non-dragon LOKI. It passes the current action and that action's time at the given
 * frame time.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false)
public abstract class LokiRigConstraintMixin {

    private static void grips(LegendEntity entity, float time, boolean gui,
                              RigPose.Buffer buffer, CallbackInfoReturnable<Matrix4f[]> info) {
        // Other profiles and the dragon form keep the pose as built.
        if (entity.profile() != Profile.LOKI || entity.dragon()) return;
        LokiHandConstraint.apply(entity.action(), entity.actionTime(time), info.getReturnValue());
    }
}
