/*
 * Suppresses AIZoroProcedure.execute entirely for any entity where ZoroAshura76.active returns
 * true. Otherwise the original AI runs.
 */
package com.obtevan.demoniclegends.mixin.update19817;

import com.obtevan.demoniclegends.update19817.ZoroAshura76;

import net.mcreator.minepiece.procedures.AIZoroProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIZoroProcedure.class, remap = false, priority = 32000)
public abstract class ZoroAshura76Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void ashura(LevelAccessor world, Entity trackedEntity, CallbackInfo info) {
        // The world argument is unused and only the entity decides. Nothing here runs in place of
        // the skipped AI.
        if (ZoroAshura76.active(trackedEntity)) {
            info.cancel();
        }
    }
}
