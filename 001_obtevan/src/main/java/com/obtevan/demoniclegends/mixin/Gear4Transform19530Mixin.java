/*
 * Gives Gear4Controller19529.change first claim on the transform key press. It does so only where
 * world.m_5776_() is false. When change returns true, the key procedure is cancelled before its
 * own body runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 7000)
public abstract class Gear4Transform19530Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void transform(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// The && short-circuits, so change is never called when m_5776_() is true, and the
		// original procedure then always runs.
		if (!world.m_5776_() && Gear4Controller19529.change(entity))
			callback.cancel();
	}
}
