/*
 * Offers the change-technique key press to HakStyles19525.cycle before the original procedure. The
 * procedure is cancelled when cycle returns true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.hak19525.HakStyles19525;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2800)
public abstract class HakStyleCycle19525Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cycle(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// GumGumBarrageCycleMixin hooks this same method head, and the priority values (2800 here,
		// 2600 there) set their order. Whichever hook claims the press first cancels the call, so
		// the other never sees it.
		if (HakStyles19525.cycle(entity))
			callback.cancel();
	}
}
