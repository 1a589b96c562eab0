/*
 * Skips AIShamrockProcedure.execute for any entity that FenrirController.controlsNative claims, so
 * the original procedure does not run for it; other entities keep the original procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIShamrockProcedure", remap = false, priority = 3100)
public abstract class FenrirAiMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void ai(LevelAccessor level, Entity entity, CallbackInfo info) {
        // The level argument is not used.
        if (FenrirController.controlsNative(entity)) info.cancel();
    }
}
