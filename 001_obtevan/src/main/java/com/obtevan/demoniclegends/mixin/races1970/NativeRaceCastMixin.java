/*
 * Routes the start-technique procedure through NativeRaceMoves first, and runs the base procedure
 * only when NativeRaceMoves.cast reports that it did not handle the entity.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.races1960.NativeRaceMoves;

import net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StartCursedTechniqueProcedure.class, remap = false, priority = 30000)
public abstract class NativeRaceCastMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void nativeRaceCast(Entity entity, CallbackInfo ci) {
        // When cast returns true, the head callback cancels, so no line of the base execute runs;
        // false falls through to the unchanged base body.
        if (NativeRaceMoves.cast(entity)) ci.cancel();
    }
}
