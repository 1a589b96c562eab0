/*
 * Skips NpcBarrageController's mob tick while ExpansionCombat.running returns true for that mob.
 * While that holds, the barrage controller does nothing for it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.gear5.NpcBarrageController", remap = false)
public abstract class DawnCymbalBarrageMixin {
	/**
	 * The full descriptor picks out only the tick overload that takes a Mob and returns void.
	 */
	@Inject(method = "tick(Lnet/minecraft/world/entity/Mob;)V", at = @At("HEAD"), cancellable = true, require = 1)
	private static void barrage(Mob mob, CallbackInfo callback) {
		if (ExpansionCombat.running(mob)) callback.cancel();
	}
}
