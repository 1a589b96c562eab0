/*
 * Stops any technique from starting while IcePrison.frozen reports the entity as frozen, by
 * cancelling the start procedure at its head.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.IcePrison;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2000)
public abstract class IceCastMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void frozen(Entity entity, CallbackInfo callback) {
		// GumGumBarrageCastMixin hooks the same head. A false result here passes the call on to
		// other hooks and the original body.
		if (IcePrison.frozen(entity))
			callback.cancel();
	}
}
