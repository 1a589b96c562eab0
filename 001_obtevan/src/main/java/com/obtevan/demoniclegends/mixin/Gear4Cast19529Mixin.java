/*
 * Gives Gear4Controller19529.cast a chance at each cursed-technique start and cancels the original
 * procedure when cast returns true. The Fuwa cast hook targets the same procedure with priority
 * 8000, against 6000 here.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
    remap = false,
    priority = 6000
)
public abstract class Gear4Cast19529Mixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cast(Entity entity, CallbackInfo call) {
        if (Gear4Controller19529.cast(entity))
            call.cancel();
    }
}
