/*
 * Redirects the mod's set-status procedure for ElbaphCrewMember entities to
 * ElbaphCrewStatus.nativeStatus.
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
	private static void newEra$crewStatus(Entity entity, double x, double y, double z, double status, CallbackInfo callback) {
		// Only the first numeric argument, x, reaches nativeStatus. The other three numbers are
		// dropped for crew members, and the original procedure is skipped.
		if (entity instanceof ElbaphCrewMember) {
			ElbaphCrewStatus.nativeStatus(entity, x);
			callback.cancel();
		}
	}
}
