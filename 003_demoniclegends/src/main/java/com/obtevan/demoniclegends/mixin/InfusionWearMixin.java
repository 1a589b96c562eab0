/*
 * Widens the Haoshoku haki wear check so that a living entity carrying StandaloneEffects.INFUSION
 * counts as able to use it, unless SeaWeakness.blocked is true for that entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicCanUseHaoshokuHakiWearProcedure", remap = false)
public abstract class InfusionWearMixin {
	private static void infusion(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// This only forces true. When any condition fails, the procedure's own answer stands, so
		// it can grant but never deny.
		if (entity instanceof LivingEntity living
				&& living.m_21023_(StandaloneEffects.INFUSION.get()) && !SeaWeakness.blocked(entity))
			cir.setReturnValue(true);
	}
}
