/*
 * Puts a gate in front of the modpack's death procedure that consults only the killer entity; the
 * amount and player variables passed in are not used by the check.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19521.Bounty19521;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 19521: skips the modpack's death handling when {@link Bounty19521#allowed} refuses the entity.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false)
public abstract class BountyWinner19521Mixin {
	@Inject(method = "execute(DLnet/minecraft/world/entity/Entity;Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
	private static void newEraBountyWinner19521(double amount, Entity killer, MinepieceModVariables.PlayerVariables playerVariables, CallbackInfo info) {
		// When allowed returns false, the whole procedure is cancelled at its head, so none of its
		// death handling runs for that call.
		if (!Bounty19521.allowed(killer))
			info.cancel();
	}
}
