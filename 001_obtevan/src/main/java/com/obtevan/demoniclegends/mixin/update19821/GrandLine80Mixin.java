/*
 * Overrides the targeted GrandLineProcedure.execute while Regions80.active reports the world as
 * active. In that case, the answer is taken from Regions80.sea rather than the procedure's own
 * test.
 */
package com.obtevan.demoniclegends.mixin.update19821;

import com.obtevan.demoniclegends.update19821.Regions80;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.GrandLineProcedure", remap = false, priority = 2400)
public abstract class GrandLine80Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DD)Z", at = @At("HEAD"), cancellable = true)
    private static void neweraRegion(LevelAccessor world, double x, double z, CallbackInfoReturnable<Boolean> callback) {
        // Sea code 2 is the only match. Sibling mixins claim codes 0, 1 and 3, so a coordinate
        // satisfies at most one of the four procedures.
        if (Regions80.active(world))
            callback.setReturnValue(Regions80.sea(x, z) == 2);
    }
}
