/*
 * Lets VenomController.cycle take over the change-technique key procedure when level.m_5776_() is
 * false. If cycle returns true, the procedure is cancelled before its body.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 10000)
public abstract class VenomCycleMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cycle(LevelAccessor level, Entity entity, CallbackInfo info) {
		// Because of short-circuit evaluation, cycle is never called when level.m_5776_() is true,
		// and the original procedure then always runs.
		if (!level.m_5776_() && VenomController.cycle(entity))
			info.cancel();
	}
}
