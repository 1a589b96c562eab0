/*
 * Changes where a LookControl aims when the looking mob's m_20206_() is 8 or less. The target must
 * also be a non-dragon LOKI LegendEntity, or an entity whose FruitForms state has kind 8. In that
 * case the look point keeps the target's x and z, but its height is clamped into the target's box
 * near the mob's own m_20188_() value. The clamped point is then passed to the other look
 * overload.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LookControl.class, remap = false)
public abstract class GiantLookMixin {
	@Shadow @Final protected Mob f_24937_;

	@Inject(method = "m_24960_(Lnet/minecraft/world/entity/Entity;FF)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void reachable(Entity entity, float yaw, float pitch, CallbackInfo callback) {
		var state = FruitForms.state(entity);

		// Every other case returns early, and the original method runs unchanged.
		if (f_24937_.m_20206_() > 8F || !((entity instanceof LegendEntity legend && legend.profile() == Profile.LOKI && !legend.dragon()) || (state != null && state.kind() == 8)))
			return;

		AABB box = entity.m_20191_();
		// The height is the mob's m_20188_() clamped between 0.25 above the box bottom and 0.25
		// below its top. With a box from 64 to 110, a value of 70 stays 70 and a value of 60
		// becomes 64.25.
		var height = Math.max(box.f_82289_ + 0.25, Math.min(box.f_82292_ - 0.25, f_24937_.m_20188_()));
		((LookControl) (Object) this).m_24950_(entity.m_20185_(), height, entity.m_20189_(), yaw, pitch);
		// Cancelling after m_24950_ stops the original body from replacing the clamped point with
		// its own.
		callback.cancel();
	}
}
