/*
 * Overrides the targeted SouthBlueProcedure.execute while Regions80.active reports the world as
 * active. The answer then comes from Regions80.sea rather than the original test.
 */
package com.obtevan.demoniclegends.mixin.update19821;

import com.obtevan.demoniclegends.update19821.Regions80;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.SouthBlueProcedure", remap = false, priority = 2400)
public abstract class SouthBlue80Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DD)Z", at = @At("HEAD"), cancellable = true)
    private static void neweraRegion(LevelAccessor world, double x, double z, CallbackInfoReturnable<Boolean> callback) {
        // True only for sea code 1. While the world is inactive, nothing is set and the original
        // procedure decides.
        if (Regions80.active(world))
            callback.setReturnValue(Regions80.sea(x, z) == 1);
    }
}
