/*
 * Runs ahead of the other mod's cursed-technique start procedure, letting possession and then
 * fruit mode take over the cast before the original procedure runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false)
public abstract class FruitCastMixin {
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true) private static void cast(Entity entity, CallbackInfo ci) {
		// A possessing player on the "Leave Possession" entry ends the possession.
		if (entity instanceof ServerPlayer player && PossessionPlayerSkills.activate(player)) {
			ci.cancel();
			// Returning here keeps a cast that ends a possession from also being handled as a
			// fruit cast.
			return;
		}
		// A null entity, or one outside fruit mode, reaches the original procedure; in fruit mode
		// FruitAbility.cast replaces it.
		if (entity != null && FruitAbility.fruitMode(entity)) {
			FruitAbility.cast(entity);
			ci.cancel();
		}
	}
}
