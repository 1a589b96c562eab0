package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19521.Bounty19521;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 143. Replaces the second entity passed to the distance procedure with the first one when
 * {@link Bounty19521#priority143} gives the first one priority.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure", remap = false)
public abstract class BountyDistance143Mixin {
	/**
	 * ordinal = 1 picks the second Entity argument. The extra parameters receive the method's own
	 * arguments in order, so winner is the first argument.
	 */
	@ModifyVariable(method = "execute(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)D", at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 1)
	private static Entity newEraWinnerCandidate143(Entity candidate, Entity winner, Entity self) {
		if (Bounty19521.priority143(winner, candidate))
			return winner;
		return candidate;
	}
}
