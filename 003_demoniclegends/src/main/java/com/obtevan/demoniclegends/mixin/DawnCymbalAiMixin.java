/*
 * Runs at the head of StandaloneGears.ai for each LuffyWanoCountryEntity and skips the rest of
 * that method whenever ExpansionCombat.npcCymbal reports that it handled the entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.gear5.StandaloneGears", remap = false)
public abstract class DawnCymbalAiMixin {
    /**
     * require = 1 makes Mixin raise an error when this injection matches nothing, instead of
     * silently leaving the gear AI unchanged.
     */
    @Inject(method = "ai", at = @At("HEAD"), cancellable = true, require = 1)
    private static void ai(LuffyWanoCountryEntity entity, CallbackInfo info) {
        if (ExpansionCombat.npcCymbal(entity))
            info.cancel();
    }
}
