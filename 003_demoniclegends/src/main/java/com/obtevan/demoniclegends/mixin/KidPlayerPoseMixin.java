/*
 * Sets the x rotations of two HumanoidModel arm parts for players from KidBodyPose angles given in
 * degrees. Non-player entities leave the model untouched.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.kid.KidBodyPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public abstract class KidPlayerPoseMixin {
	private void kidPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
			float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callback) {
		if (!(entity instanceof Player)) {
			return;
		}
		HumanoidModel model = (HumanoidModel) (Object) this;
		// Each arm is checked on its own: a NaN or infinite angle skips only that arm. A finite
		// angle is converted to radians, so 90 becomes about 1.5708.
		float right = KidBodyPose.arm(entity, false);
		float left = KidBodyPose.arm(entity, true);
		if (Float.isFinite(right))
			model.f_102811_.f_104203_ = (float) Math.toRadians(right);
		if (Float.isFinite(left))
			model.f_102812_.f_104203_ = (float) Math.toRadians(left);
	}
}
