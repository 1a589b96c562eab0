/*
 * Gives CthulhuInput19546.cast first claim on the start-technique procedure and skips the base
 * procedure when cast returns true; NativeRaceCastMixin also injects at the head of this same
 * method.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.update19546.CthulhuInput19546;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2500)
public abstract class CthulhuCast19546Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void cast(Entity entity, CallbackInfo ci) {
        if (CthulhuInput19546.cast(entity)) ci.cancel();
    }
}
