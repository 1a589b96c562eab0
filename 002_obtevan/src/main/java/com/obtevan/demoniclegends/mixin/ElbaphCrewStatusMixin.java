/*
 * Replaces the status-setting procedure for ElbaphCrewMember entities with
 * ElbaphCrewStatus.nativeStatus, passing only the treasure argument; the durability, stock and
 * carpenter values are dropped for them, and every other entity runs the original procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elbaph.ElbaphCrewMember;
import com.obtevan.demoniclegends.elbaph.ElbaphCrewStatus;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetStatusProcedure", remap = false)
public abstract class ElbaphCrewStatusMixin {

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;DDDD)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void crewStatus(Entity entity, double treasure, double durability, double stock, double carpenter, CallbackInfo info) {
        if (entity instanceof ElbaphCrewMember) {
            ElbaphCrewStatus.nativeStatus(entity, treasure);
            // Cancelling keeps the original procedure from overwriting the status just set.
            info.cancel();
        }
    }
}
