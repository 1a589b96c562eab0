/*
 * Sends both reads of PlayerVariables.PlayerSkill1 in HakokuProcedure.execute through
 * NativeRaceHooks.partner, which decides the value each read receives.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.NativeRaceHooks;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.HakokuProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = HakokuProcedure.class, remap = false)
public abstract class GiantPartnerMixin {
	/**
	 * require = 2 means both reads must be redirected, otherwise the mixin fails to apply. The
	 * handler takes only vars and ignores execute's parameters.
	 */
	@Redirect(method = "execute", at = @At(value = "FIELD", target = "Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;PlayerSkill1:D"), require = 2)
	private static double giantPartner(MinepieceModVariables.PlayerVariables vars) {
		return NativeRaceHooks.partner(vars);
	}
}
