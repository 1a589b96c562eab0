/*
 * Lets NpcForms108 take over the native forest AI cycle: each call to the procedure's execute
 * first asks NpcForms108.ryokugyu about the entity, and when it answers true the original body is
 * skipped for that call.
 */
package com.obtevan.demoniclegends.mixin.update19848;

import com.obtevan.demoniclegends.update19848.NpcForms108;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIRyokugyuProcedure", remap = false, priority = 2800)
/**
 * Update Anchor: Cancels the native forest cycle when NpcForms108 handles the entity.
 *
 * Finite target list:
 * - AIRyokugyuProcedure#execute(LevelAccessor,Entity)
 */
public abstract class Combat108Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void forest(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// A false answer lets the native cycle run unchanged for this call.
		if (NpcForms108.ryokugyu(entity))
			ci.cancel();
	}
}
