/*
 * Hooks three Mob methods and lets CrewOrders19525 decide each one. For owned mobs, m_21456_ is
 * replaced by a call to m_21530_. Each m_8119_ ends with finishTick, and a new target is dropped
 * when allowsTarget refuses it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2000 orders these injections relative to other mixins on Mob.
 */
@Mixin(value = Mob.class, remap = false, priority = 2000)
public abstract class CrewPersistence19525Mixin {
	@Inject(method = "m_21456_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void persistent(CallbackInfo callback) {
		Mob mob = (Mob) (Object) this;
		if (CrewOrders19525.owned(mob)) {
			// The original m_21456_ body is skipped only for owned mobs, and other mobs run it
			// unchanged.
			mob.m_21530_();
			callback.cancel();
		}
	}
	@Inject(method = "m_8119_", at = @At("TAIL"), require = 1, remap = true)
	private void stay(CallbackInfo callback) {
		// Because this runs at TAIL, finishTick sees the state the rest of the tick left behind.
		CrewOrders19525.finishTick((Mob) (Object) this);
	}
	@Inject(method = "m_6710_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void guardTarget(LivingEntity target, CallbackInfo callback) {
		// Cancelling at HEAD leaves whatever target the mob had before unchanged.
		if (!CrewOrders19525.allowsTarget((Mob) (Object) this, target)) callback.cancel();
	}
}
