/*
 * Lets ForestKey114 claim the transformation key press: each execute call passes the entity to
 * ForestKey114.handle, and when that reports true the native transformation procedure is skipped
 * for that press.
 */
package com.obtevan.demoniclegends.mixin.update19854;

import com.obtevan.demoniclegends.update19854.ForestKey114;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 2900)
/**
 * Update Anchor: Replaces the transformation key when ForestKey114 handles it.
 *
 * Finite target list:
 * - KeyTransformOnKeyPressedProcedure#execute(LevelAccessor,Entity)
 */
public abstract class ForestKey114Mixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void forest(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// When handle returns false, the original key procedure runs normally, so the two paths
		// never both act on the same press.
		if (ForestKey114.handle(entity))
			ci.cancel();
	}
}
