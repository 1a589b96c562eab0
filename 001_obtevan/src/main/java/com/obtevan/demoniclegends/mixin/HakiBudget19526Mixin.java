/*
 * Keeps the damage-taking procedure from handling an attack whose damage source
 * CombatHits19526.ours recognizes. It does this by cancelling that procedure's event handler at
 * its head.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.CombatHits19526;

import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityTakesDamageProcedure", remap = false, priority = 6000)
public abstract class HakiBudget19526Mixin {
	@Inject(method = "onEntityAttacked(Lnet/minecraftforge/event/entity/living/LivingAttackEvent;)V", at = @At("HEAD"), cancellable = true)
	private static void impact(LivingAttackEvent event, CallbackInfo callback) {
		// Only this handler is skipped. The LivingAttackEvent itself is neither cancelled nor
		// changed here, so other listeners still receive it.
		if (CombatHits19526.ours(event.getSource()))
			callback.cancel();
	}
}
