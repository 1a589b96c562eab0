/*
 * Shares one handler between CalculateAttackProcedure and WeakAttackProcedure. LokiStyle.melee is
 * called on each invocation, and when it returns true the original attack is cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.CalculateAttackProcedure",
		"net.mcreator.minepiece.procedures.WeakAttackProcedure"}, remap = false, priority = 1400)
public abstract class LokiMeleeMixin {
	private static void melee(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// melee runs before the check, so its effects happen even when it returns false.
		if (LokiStyle.melee(entity)) {
			callback.cancel();
		}
	}
}
