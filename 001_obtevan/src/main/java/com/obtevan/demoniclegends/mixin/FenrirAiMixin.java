/*
 * Suppresses the mod's Shamrock AI procedure for entities that FenrirController.controlsNative
 * claims. Every other entity keeps the original AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIShamrockProcedure", remap = false, priority = 3100)
public abstract class FenrirAiMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void ai(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// A true result means FenrirController drives this entity, so the original AI is cancelled
		// to stop both acting on it.
		if (FenrirController.controlsNative(entity)) callback.cancel();
	}
}
