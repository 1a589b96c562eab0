/*
 * Cancels the imported transform key procedure at its head for an entity under
 * TransformationSeal.locked, so pressing the key does nothing while sealed.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure",
        remap = false, priority = 10000)
public abstract class WifiNativeTransformMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void transform(LevelAccessor level, Entity entity, CallbackInfo cancel) {
        // The level is not consulted; an unsealed entity runs the procedure unchanged.
        if (TransformationSeal.locked(entity)) cancel.cancel();
    }
}
