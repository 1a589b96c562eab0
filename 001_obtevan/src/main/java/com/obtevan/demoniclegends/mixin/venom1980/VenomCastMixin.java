/*
 * Gives VenomController.press the first turn whenever the start-cursed-technique procedure runs.
 * If press returns true, the procedure is cancelled before its body; otherwise it runs normally.
 * press is called for every entity that reaches this procedure.
 */
package com.obtevan.demoniclegends.mixin.venom1980;

import com.obtevan.demoniclegends.venom1980.VenomController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 10000)
public abstract class VenomCastMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cast(Entity entity, CallbackInfo info) {
		if (VenomController.press(entity))
			info.cancel();
	}
}
