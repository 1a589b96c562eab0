/*
 * Lets ShanksSkills.cast take over the mod's start-cursed-technique procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ShanksSkills;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 4500)
public abstract class ExpansionCastMixin {
	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void cast(Entity entity, CallbackInfo callback) {
		// cast is called for every entity that reaches this procedure. A true result skips the
		// original start, and false runs it as usual.
		if (ShanksSkills.cast(entity)) callback.cancel();
	}
}
