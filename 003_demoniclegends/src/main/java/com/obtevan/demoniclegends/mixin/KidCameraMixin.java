/*
 * Changes the client camera's distance argument while the observed entity's m_20202_() is a
 * KidConstruct. Model 1 uses 11.0 and model 3 uses 10.0, while any other model, or no such
 * vehicle, keeps the original distance.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.kid.KidConstruct;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = Camera.class, remap = false)
public abstract class KidCameraMixin {
	@ModifyArg(method = "m_90575_",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;m_90566_(D)D"), index = 0, remap = false)
	private double kidDistance(double distance) {
		// The null check avoids calling m_20202_() when the camera reports no entity.
		Entity observed = ((Camera) (Object) this).m_90592_();
		return observed != null && observed.m_20202_() instanceof KidConstruct construct
				? (construct.model() == 1 ? 11.0D : construct.model() == 3 ? 10.0D : distance) : distance;
	}
}
