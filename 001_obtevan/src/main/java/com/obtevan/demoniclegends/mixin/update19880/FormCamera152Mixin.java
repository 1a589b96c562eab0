/*
 * Reframes the detached camera of the local player after Camera.m_90575_ has run, but only while
 * that player's form render tag sets ImuFruitFinal152 or NidhoggPlayerHybrid152. The camera is
 * lifted above the interpolated eye position and shifted back by the negated result of m_90566_.
 * The Imu flag uses fixed values, while the Nidhogg flag scales both values with the form's
 * height.
 */
package com.obtevan.demoniclegends.mixin.update19880;

import com.obtevan.demoniclegends.FruitForms;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, remap = false, priority = 900)
public abstract class FormCamera152Mixin {
	@Shadow
	protected abstract void m_90584_(double x, double y, double z);

	@Shadow
	protected abstract void m_90568_(double x, double y, double z);

	@Shadow
	protected abstract double m_90566_(double distance);

	@Inject(method = "m_90575_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", at = @At("TAIL"))
	private void frame(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partial, CallbackInfo info) {
		// Returns early when the view is not detached, or when the entity is not the f_91074_
		// field of the Minecraft instance.
		if (!detached || entity != Minecraft.m_91087_().f_91074_)
			return;

		FruitForms.State state = FruitForms.state(entity);
		if (state == null)
			return;

		var render = state.render();
		var imu = render.m_128471_("ImuFruitFinal152");
		var nidhogg = render.m_128471_("NidhoggPlayerHybrid152");
		// When both flags are set, imu wins in each ternary below.
		if (!imu && !nidhogg)
			return;

		Vec3 eye = entity.m_20318_(partial);
		// For Nidhogg, a height of 24 gives a lift of 24 × 0.5416666666666666 = 13.0 and a
		// requested distance of 48. For Imu, the lift is 45.0 and the distance is 132.0.
		m_90584_(eye.f_82479_, eye.f_82480_ + (imu ? 45.0 : state.height() * 0.5416666666666666), eye.f_82481_);
		m_90568_(-m_90566_(imu ? 132.0 : state.height() * 2.0f), 0.0, 0.0);
	}
}
