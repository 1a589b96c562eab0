/*
 * Overrides the camera with an orbit view around the entity once Camera.m_90575_ has finished its
 * own setup, but only when Orbit131 reports the orbit active. The angles come from Orbit131, and
 * the centre is the entity's interpolated position raised by 9.0. The camera is then shifted by
 * the negated result of m_90566_(28.0). When orbiting is inactive, Orbit131's state is cleared
 * unless FormClient127.locked() returns true.
 */
package com.obtevan.demoniclegends.mixin.update19871;

import com.obtevan.demoniclegends.update19867.client.FormClient127;
import com.obtevan.demoniclegends.update19871.client.Orbit131;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, remap = false)
public abstract class OrbitCamera131Mixin {
	@Shadow
	protected abstract void m_90572_(float yaw, float pitch);

	@Shadow
	protected abstract void m_90584_(double x, double y, double z);

	@Shadow
	protected abstract void m_90568_(double x, double y, double z);

	/**
	 * The body is only a placeholder: as a Shadow, the call is bound to the target's method and
	 * this code never runs.
	 */
	@Shadow
	private double m_90566_(double distance) {
		throw new AssertionError();
	}

	@Inject(method = "m_90575_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", at = @At("TAIL"))
	private void watch(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partial, CallbackInfo info) {
		if (!Orbit131.active(entity)) {
			if (!FormClient127.locked())
				Orbit131.clear();
			return;
		}

		// prepare is called before yaw() and pitch() are read on the next line, so keep that
		// order.
		Orbit131.prepare(entity);
		m_90572_(Orbit131.yaw(), Orbit131.pitch());
		// Each axis is a linear blend between the old and current coordinate by partial: old x 10,
		// current x 12 and partial 0.25 give 10.5. Only the y axis gets the +9.0 lift.
		m_90584_(entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partial, entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partial + 9.0, entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partial);
		// The negated result of m_90566_(28.0) is passed as the first offset, and the other two
		// offsets are zero.
		m_90568_(-m_90566_(28.0), 0.0, 0.0);
	}
}
