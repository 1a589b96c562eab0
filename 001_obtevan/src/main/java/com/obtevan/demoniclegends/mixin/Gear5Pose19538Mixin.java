/*
 * Wraps the humanoid model's m_6973_ at both ends. Gear5Client19538.restore runs before the
 * vanilla pose is computed, and Gear5Client19538.pose runs after it. On each call the custom pose
 * is therefore applied on top of a freshly reset vanilla pose, not stacked on the previous frame's
 * result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false, priority = 500)
public abstract class Gear5Pose19538Mixin {
	@Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
	private void restore(LivingEntity living, float walked, float speed, float age, float head, float pitch, CallbackInfo callback) {
		Gear5Client19538.restore((HumanoidModel<?>) (Object) this);
	}

	@Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
	private void pose(LivingEntity living, float walked, float speed, float age, float head, float pitch, CallbackInfo callback) {
		// The partial tick is the age argument minus the entity's f_19797_ value, clamped to 0..1.
		// For example, age 120.4 with f_19797_ at 120 gives 0.4, and a negative difference becomes
		// 0.
		float partial = Math.max(0F, Math.min(1F, age - living.f_19797_));
		Gear5Client19538.pose((HumanoidModel<?>) (Object) this, living, partial);
	}
}
