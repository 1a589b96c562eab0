/*
 * Passes the target of the just-guard procedure to FruitAbility.perfectGuard and never cancels the
 * procedure. The level and source arguments are not used.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.JustGuardProcedure", remap = false)
public abstract class FruitPerfectGuardMixin {
	private static void guarded(LevelAccessor level, Entity source, Entity target, CallbackInfo ci) {
		FruitAbility.perfectGuard(target);
	}
}
