/*
 * Gives ChainedRuntime78 first say over LegendHitboxes.update. When its update returns true, the
 * default hitbox update is skipped, and when it returns false, the default update runs as usual.
 */
package com.obtevan.demoniclegends.mixin.update19819;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendHitboxes;
import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendHitboxes.class, remap = false, priority = 3000)
public abstract class ChainedBounds78Mixin {
    @Inject(method = "update(Lcom/obtevan/demoniclegends/LegendEntity;[Lcom/obtevan/demoniclegends/LegendPart;)V", at = @At("HEAD"), cancellable = true)
    private static void cached(LegendEntity model, LegendPart[] boxes, CallbackInfo info) {
        // ChainedRuntime78.update is always called with the model and boxes. Whatever it does
        // therefore happens even when it returns false and the default update follows.
        if (ChainedRuntime78.update(model, boxes)) {
            info.cancel();
        }
    }
}
