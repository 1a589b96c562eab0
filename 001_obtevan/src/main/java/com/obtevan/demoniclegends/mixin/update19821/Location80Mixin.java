/*
 * Replaces the location label computed by the targeted OOverlayLocateProcedure with
 * Regions80.label whenever Regions80.active reports the world as active.
 */
package com.obtevan.demoniclegends.mixin.update19821;

import com.obtevan.demoniclegends.update19821.Regions80;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.OOverlayLocateProcedure", remap = false, priority = 2400)
public abstract class Location80Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DD)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void neweraRegion(LevelAccessor world, double x, double z, CallbackInfoReturnable<String> callback) {
        // If the world is inactive, no return value is set, so the original procedure computes the
        // label itself. If it is active, the original body is skipped entirely.
        if (Regions80.active(world))
            callback.setReturnValue(Regions80.label(x, z));
    }
}
