/*
 * Supplies fixed venom values to four FruitAbility queries for entities that VenomController.fruit
 * accepts. These are two moves, an energy cost from VenomRules.ENERGY, no bounty requirement, and
 * a ready key from VenomController.ready. Each hook sets its value at HEAD, which cancels the
 * original, so the original methods run only for other entities.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.venom1980.VenomController;
import com.obtevan.demoniclegends.venom1980.VenomRules;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FruitAbility.class, remap = false, priority = 10000)
public abstract class VenomHudMixin {
	@Inject(method = "moveCount(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
	private static void count(Entity entity, CallbackInfoReturnable<Integer> info) {
		if (VenomController.fruit(entity))
			info.setReturnValue(2);
	}

	@Inject(method = "energyCost(Lnet/minecraft/world/entity/Entity;I)I", at = @At("HEAD"), cancellable = true)
	private static void energy(Entity entity, int ability, CallbackInfoReturnable<Integer> info) {
		// floorMod keeps the index at 0 or 1 for any int, matching the two moves: ability 3 maps
		// to 1, ability -1 maps to 1, and ability 4 maps to 0. ENERGY therefore needs at least two
		// entries.
		if (VenomController.fruit(entity))
			info.setReturnValue(VenomRules.ENERGY[Math.floorMod(ability, 2)]);
	}

	@Inject(method = "bountyRequired(Lnet/minecraft/world/entity/Entity;I)J", at = @At("HEAD"), cancellable = true)
	private static void bounty(Entity entity, int ability, CallbackInfoReturnable<Long> info) {
		if (VenomController.fruit(entity))
			info.setReturnValue(0L);
	}

	@Inject(method = "readyKey(Lnet/minecraft/world/entity/Entity;I)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
	private static void key(Entity entity, int ability, CallbackInfoReturnable<String> info) {
		// Unlike energy, the ability number is passed to ready without reduction, so ready
		// receives whatever value the caller used.
		if (VenomController.fruit(entity))
			info.setReturnValue(VenomController.ready(ability));
	}
}
