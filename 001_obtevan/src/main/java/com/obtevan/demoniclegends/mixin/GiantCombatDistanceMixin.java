/*
 * Replaces the distance procedure's result for mobs that GiantCombat manages and that have a
 * target. The value comes from GiantCombat.distance between the mob and that target.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.systems.GiantCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.GetDistanceProcedure", remap = false)
public abstract class GiantCombatDistanceMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)D", at = @At("HEAD"), cancellable = true)
	private static void body(Entity source, CallbackInfoReturnable<Double> callback) {
		// In every other case the original procedure computes the value: the source is not a Mob,
		// GiantCombat does not manage it, or m_5448_() is null.
		if (source instanceof Mob mob && GiantCombat.managed(mob) && mob.m_5448_() != null)
			callback.setReturnValue(GiantCombat.distance(mob, mob.m_5448_()));
	}
}
