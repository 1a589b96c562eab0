/*
 * Passes the bone matrices returned by RigPose.sample to LokiChainedPose.apply, together with a
 * time value, for entities that ElbafChains.chained marks as chained.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.LokiChainedPose;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RigPose.class, remap = false, priority = 800)
public abstract class LokiChainedPoseMixin {

    /**
     * The hook runs at RETURN, so it sees the finished matrix array; unchained entities get it
     * back unchanged.
     */
    @Inject(method = "sample(Lcom/obtevan/demoniclegends/LegendEntity;FZLcom/obtevan/demoniclegends/RigPose$Buffer;)[Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private static void newera$chained(LegendEntity self, float pt, boolean slim,
                                       RigPose.Buffer buf,
                                       CallbackInfoReturnable<Matrix4f[]> ci) {
        if (!ElbafChains.chained(self)) return;
        // The time is f_19797_ plus the partial tick pt, divided by 20F; for example, 100 and 0.5
        // give 100.5 / 20 = 5.025. The same array that sample returns is handed over, so any
        // change apply makes is what callers receive.
        LokiChainedPose.apply(ci.getReturnValue(), (self.f_19797_ + pt) / 20F);
    }
}
