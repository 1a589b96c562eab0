/*
 * Gives ShipSlicerControls first say when StartCursedTechniqueProcedure starts a technique. If
 * cast returns true, the native procedure is cancelled; otherwise it runs as usual. Priority 5000
 * orders this mixin among others on that procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicerControls;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
        remap = false, priority = 5000)
public abstract class MihawkShipSlicerCastMixin {

    private static void cast(Entity entity, CallbackInfo info) {
        if (ShipSlicerControls.cast(entity)) info.cancel();
    }
}
