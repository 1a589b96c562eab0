/*
 * Lets FuwaController19533.cast claim a cursed-technique start before the original procedure runs.
 * When cast returns true the procedure is cancelled; otherwise it proceeds as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.FuwaController19533;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
    remap = false,
    priority = 8000
)
public abstract class FuwaCast19533Mixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void intercept(Entity entity, CallbackInfo call) {
        if (FuwaController19533.cast(entity))
            call.cancel();
    }
}
