/*
 * Wraps the native change-technique key procedure at both ends. At its head,
 * ShipSlicerControls.select can take the press and cancel the procedure. Otherwise the native
 * cycle runs, and at its return ShipSlicerControls.after follows up for the same player.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicerControls;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets ShipSlicerControls take over technique selection and follow up after the native cycle. */
@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
        remap = false, priority = 5000)
public abstract class MihawkShipSlicerSelectMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void cycle(LevelAccessor world, Entity player, CallbackInfo ci) {
        if (ShipSlicerControls.select(player)) ci.cancel();
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
    private static void afterNativeCycle(LevelAccessor world, Entity player, CallbackInfo ci) {
        // A cancel at the head leaves the method before any of its return points, so after runs
        // only when select returned false and the native body actually ran.
        ShipSlicerControls.after(player);
    }
}
