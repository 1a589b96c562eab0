/*
 * Hooks the head of the native start-technique procedure. When ShipSlicerControls.cast returns
 * true the procedure body is skipped; otherwise it runs as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicerControls;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets ShipSlicerControls handle the cast and skips the original when it does. */
@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
        remap = false, priority = 5000)
public abstract class MihawkShipSlicerCastMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void cast(Entity player, CallbackInfo ci) {
        // The boolean from cast decides who handles this key press; false leaves the native cast
        // untouched.
        if (ShipSlicerControls.cast(player)) ci.cancel();
    }
}
