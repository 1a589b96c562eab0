/*
 * Lets ValkyrienCuts19528 claim a ShipSlicer.start call when the access object also implements
 * ShipSlicerPlayer19528Access; other access objects go straight to the slicer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicer;
import com.obtevan.demoniclegends.update19528.ValkyrienCuts19528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ShipSlicer.class, remap = false)
public abstract class ValkyrienSlicer19528Mixin {
    @Inject(method = "start(Lcom/obtevan/demoniclegends/ships/ShipSlicer$Access;)Z", at = @At("HEAD"), cancellable = true)
    private static void nativeShip(ShipSlicer.Access player,
            CallbackInfoReturnable<Boolean> cancel) {
        if (player instanceof ShipSlicerPlayer19528Access access) {
            // start returns a three-way code. A value of 0 leaves the slicer's own start to run, a
            // positive value returns true, and a negative one returns false; for example, -1 ends
            // start with false.
            int owned = ValkyrienCuts19528.start(access.newera$player(), player);
            if (owned != 0) cancel.setReturnValue(owned > 0);
        }
    }
}
