/*
 * Brackets the bounty update procedure with two hooks: the head hook lets DeathRewards decide
 * whether the procedure runs at all, and the return hook reports back to DeathRewards once it
 * completes.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.DeathRewards;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 143. Wraps the modpack's bounty update: {@link DeathRewards#beginUpdate} may cancel it, and
 * {@link DeathRewards#finishUpdate} runs once it returns.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.UpdateBountyProcedure", remap = false)
public abstract class BountyUpdateMixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
	private static void begin(LevelAccessor world, Entity entity, CallbackInfo info) {
		// A false answer cancels the call, so the modpack's update body is skipped for this
		// entity.
		if (!DeathRewards.beginUpdate(entity))
			info.cancel();
	}

	/**
	 * Fires at each normal return of the procedure's body; an exception thrown inside the body
	 * skips this hook.
	 */
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), remap = false, require = 1)
	private static void finish(LevelAccessor world, Entity entity, CallbackInfo info) {
		DeathRewards.finishUpdate(entity);
	}
}
