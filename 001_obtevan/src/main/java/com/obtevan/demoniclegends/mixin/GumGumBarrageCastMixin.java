/*
 * Lets GumGumBarrages.cast handle the start of a technique first. When cast returns true, the
 * start procedure is cancelled so its own technique is not started as well.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2500)
public abstract class GumGumBarrageCastMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cast(Entity entity, CallbackInfo callback) {
		// IceCastMixin also injects at the head of this procedure. Whichever check returns true
		// first cancels the original body.
		if (GumGumBarrages.cast(entity))
			callback.cancel();
	}
}
