/*
 * Takes over SetStatusProcedure.execute for Elbaph crew members: at its head, an ElbaphCrewMember
 * has its status set by ElbaphCrewStatus.nativeStatus and the procedure is cancelled, while any
 * other entity runs the procedure unchanged.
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
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void crewStatus(Entity entity, double target, double x, double y, double z, CallbackInfo info) {
        // The x, y and z arguments are ignored; only target reaches nativeStatus.
        if (entity instanceof ElbaphCrewMember) {
            ElbaphCrewStatus.nativeStatus(entity, target);
            info.cancel();
        }
    }
}
