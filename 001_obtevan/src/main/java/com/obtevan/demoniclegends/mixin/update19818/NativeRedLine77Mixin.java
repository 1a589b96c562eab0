/*
 * Stops FeatureRedLineFeature from placing anything in levels that WorldAtlas76.onePiece accepts,
 * by answering false from m_142674_ before its body runs.
 */
package com.obtevan.demoniclegends.mixin.update19818;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.mcreator.minepiece.world.features.FeatureRedLineFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FeatureRedLineFeature.class, remap = false)
public abstract class NativeRedLine77Mixin {
    @Inject(method = "m_142674_(Lnet/minecraft/world/level/levelgen/feature/FeaturePlaceContext;)Z", at = @At("HEAD"), cancellable = true)
    private void mapped(FeaturePlaceContext<?> context, CallbackInfoReturnable<Boolean> info) {
        if (WorldAtlas76.onePiece(context.m_159774_())) {
            // Setting a return value on a cancellable returnable callback also cancels it, so the
            // original body is skipped and false is reported. Other levels go through unchanged.
            info.setReturnValue(false);
        }
    }
}
