/*
 * Cancels AIMobProcedure.execute at its start whenever EggheadCombat.casting reports the entity as
 * casting, so none of that procedure's logic runs for that call. Every other entity goes on to the
 * original body.
 */
package com.obtevan.demoniclegends.mixin.egghead19545;

import com.obtevan.demoniclegends.egghead19545.EggheadCombat;

import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIMobProcedure.class, remap = false)
public final class EggheadNamiAiMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void casting(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// The check is made fresh on each call, so once casting returns false the original
		// procedure runs again on the next invocation.
		if (EggheadCombat.casting(entity)) ci.cancel();
	}
}
