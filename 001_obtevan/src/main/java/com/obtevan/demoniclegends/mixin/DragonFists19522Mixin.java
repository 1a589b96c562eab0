/*
 * Hands the mod's Sabo AI procedure over to DragonCombat19522 for entities that
 * DragonCombat19522.dragon accepts. Every other entity keeps the original AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.DragonCombat19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AISaboProcedure", remap = false)
public abstract class DragonFists19522Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$dragonFists(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// For a matching entity, tickAI replaces the original AI for that call, and cancel stops
		// both from running in the same call.
		if (DragonCombat19522.dragon(entity)) {
			DragonCombat19522.tickAI(world, entity);
			callback.cancel();
		}
	}
}
