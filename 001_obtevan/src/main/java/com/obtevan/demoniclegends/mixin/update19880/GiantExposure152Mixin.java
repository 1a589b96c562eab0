/*
 * Replaces the explosion exposure calculation for entities that Exposure152.giant accepts,
 * returning Exposure152.seen for the source and entity instead. For every other entity, the
 * original method runs unchanged.
 */
package com.obtevan.demoniclegends.mixin.update19880;

import com.obtevan.demoniclegends.update19880.Exposure152;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Explosion.class, remap = false)
public abstract class GiantExposure152Mixin {
	@Inject(method = "m_46064_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/entity/Entity;)F", at = @At("HEAD"), cancellable = true)
	private static void exposure(Vec3 source, Entity entity, CallbackInfoReturnable<Float> info) {
		// Setting the return value at HEAD cancels the original, so its body is skipped entirely
		// for these entities.
		if (Exposure152.giant(entity))
			info.setReturnValue(Exposure152.seen(source, entity));
	}
}
