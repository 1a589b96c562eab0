/*
 * Raises the distance argument of Camera.m_90566_ for entities that RaceScale scales. The distance
 * becomes at least four times the entity's scale factor, while larger requested distances are
 * kept.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import com.obtevan.demoniclegends.races1960.RaceScale;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Camera.class, remap = false)
public abstract class GiantCameraMixin {
	/**
	 * Shadow of the camera's stored entity. The mixin reads it to ask RaceScale for a factor.
	 */
	@Shadow
	private Entity f_90551_;

	@ModifyVariable(method = "m_90566_(D)D", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
	private double giantDistance(double distance) {
		float scale = RaceScale.factor(f_90551_);
		// A factor of exactly 1 leaves distance untouched. With factor 2.5 a request of 4 becomes
		// max(4, 10) = 10, while a request of 12 stays 12.
		return scale == 1F ? distance : Math.max(distance, 4D * scale);
	}
}
