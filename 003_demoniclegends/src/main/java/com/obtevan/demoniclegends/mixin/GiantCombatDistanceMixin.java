package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.systems.GiantCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mobs managed by {@link GiantCombat} that have a current target measure their distance
 * through {@link GiantCombat#distance}.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.GetDistanceProcedure", remap = false)
public abstract class GiantCombatDistanceMixin {
	/**
	 * Falls through to the original distance when the mob has no target or is not managed.
	 */
	private static void body(Entity entity, CallbackInfoReturnable<Double> cir) {
		if (entity instanceof Mob mob && GiantCombat.managed(mob) && mob.m_5448_() != null)
			cir.setReturnValue(GiantCombat.distance(mob, mob.m_5448_()));
	}
}
