/*
 * Overrides the targeted EastBlueProcedure.execute while Regions80.active reports the world as
 * active, answering from Regions80.sea instead. When the world is not active, the injection does
 * nothing and the original check runs.
 */
package com.obtevan.demoniclegends.mixin.update19821;

import com.obtevan.demoniclegends.update19821.Regions80;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.EastBlueProcedure", remap = false, priority = 2400)
public abstract class EastBlue80Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DD)Z", at = @At("HEAD"), cancellable = true)
    private static void neweraRegion(LevelAccessor world, double x, double z, CallbackInfoReturnable<Boolean> callback) {
        // Setting a return value on this cancellable HEAD injection skips the original body. Only
        // sea code 0 gives true.
        if (Regions80.active(world))
            callback.setReturnValue(Regions80.sea(x, z) == 0);
    }
}
