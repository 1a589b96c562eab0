/*
 * Guards the mob's target setter m_6710_ at its head and cancels the call when the proposed target
 * is allied, so the mob's existing target stays in place.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.Alliances19527;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 19527. Stops a mob from taking an allied entity as its target.
 */
@Mixin(value = Mob.class, remap = false, priority = 8000)
public abstract class AllianceMob19527Mixin {
	@Inject(method = "m_6710_", at = @At("HEAD"), cancellable = true, remap = false)
	private void target(LivingEntity target, CallbackInfo info) {
		// A null target is never checked, so clearing a target is always let through.
		if (target != null && Alliances19527.allied((Mob) (Object) this, target))
			info.cancel();
	}
}
