/*
 * Offers the change-technique key press to GumGumBarrages.cycle. When cycle returns true, the key
 * procedure is cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2600)
public abstract class GumGumBarrageCycleMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cycle(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// HakStyleCycle19525Mixin hooks the same method head with its own cycle check. The
		// original cycling runs only when neither hook claims the press.
		if (GumGumBarrages.cycle(entity))
			callback.cancel();
	}
}
