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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LookControl.class, remap = false)
public abstract class GiantLookMixin {

	@Shadow @Final protected Mob f_24937_;

	private void reachable(Entity entity, float rotSpeed, float amount, CallbackInfo ci) {
		FruitForms.State state = FruitForms.state(entity);
		// Continues only when the looker is at most 8 blocks tall and the target is either a
		// non-dragon Loki LegendEntity or a form of kind 8; taller lookers keep the normal look
		// behaviour.
		if (f_24937_.m_20206_() > 8.0F
				|| !(entity instanceof LegendEntity avatar && avatar.profile() == Profile.LOKI && !avatar.dragon())
						&& (state == null || state.kind() != 8)) return;
		// Look at the giant's body at the looker's eye height, clamped inside its bounds.
		AABB box = entity.m_20191_();
		// With a box from 0 to 100 the allowed range is 0.25 to 99.75: an eye height of 1.6 stays
		// 1.6, and 120 is clamped to 99.75.
		double y = Math.max(box.f_82289_ + 0.25D, Math.min(box.f_82292_ - 0.25D, f_24937_.m_20188_()));
		((LookControl) (Object) this).m_24950_(entity.m_20185_(), y, entity.m_20189_(), rotSpeed, amount);
		// Cancelling keeps the original call from overwriting the clamped look target.
		ci.cancel();
	}
}
