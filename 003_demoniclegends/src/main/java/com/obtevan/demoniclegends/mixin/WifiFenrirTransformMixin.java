/*
 * Makes FenrirController's morph return false when a nonzero stage is requested for a host that
 * TransformationSeal reports as locked. Priority 10000 sets its order among mixins on that class.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirMove;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Denies any morph to a non-zero stage while the host's transformations are sealed.
 */
@Mixin(targets = "com.obtevan.demoniclegends.fenrir.FenrirController", remap = false, priority = 10000)
public abstract class WifiFenrirTransformMixin {

    private static void morph(LivingEntity host, int stage, FenrirMove axis, CallbackInfoReturnable<Boolean> info) {
        // Stage 0 is still allowed while sealed, so a call with stage 0 proceeds while stage 2
        // returns false. The axis argument is never consulted.
        if (stage != 0 && TransformationSeal.locked(host)) info.setReturnValue(false);
    }
}
