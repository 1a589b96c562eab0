/*
 * Wraps the technique-change key procedure. cycle lets ShipSlicerControls.select take over and
 * cancel the native cycle when select returns true. afterNativeCycle hands the entity to
 * ShipSlicerControls.after, whatever select decided.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicerControls;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
        remap = false, priority = 5000)
public abstract class MihawkShipSlicerSelectMixin {

    private static void cycle(LevelAccessor level, Entity entity, CallbackInfo info) {
        if (ShipSlicerControls.select(entity)) info.cancel();
    }

    private static void afterNativeCycle(LevelAccessor level, Entity entity, CallbackInfo info) {
        ShipSlicerControls.after(entity);
    }
}
