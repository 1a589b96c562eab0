/*
 * Intercepts Forge's death hook at its head so CovenantProtection can answer before the death
 * event is posted.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.standalone.CovenantProtection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link CovenantProtection} stop a death by reporting it as cancelled.
 */
@Mixin(value = ForgeHooks.class, remap = false)
public abstract class CovenantDeathMixin {
	@Inject(method = "onLivingDeath", at = @At("HEAD"), cancellable = true, remap = false)
	private static void covenant(LivingEntity victim, DamageSource source, CallbackInfoReturnable<Boolean> info) {
		// Setting true, the value Forge's hook returns for a cancelled event, skips posting the
		// event, so no other death listener sees this death.
		if (CovenantProtection.preventDeath(victim, source))
			info.setReturnValue(true);
	}
}
