/*
 * Runs KaidoRollback117.after on the entity each time Kaido's AI procedure finishes, so its
 * adjustments see the state that the native tick left behind.
 */
package com.obtevan.demoniclegends.mixin.update19849;

import com.obtevan.demoniclegends.update19857.KaidoRollback117;

import net.mcreator.minepiece.procedures.AIKaidouProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIKaidouProcedure.class, remap = false)
/**
 * Update Anchor: Enforces Kaido's forms after the existing execute body completes.
 *
 * Finite target list:
 * - AIKaidouProcedure#execute(LevelAccessor,Entity)
 */
public abstract class KaidoTick109Mixin {
	/**
	 * TAIL places the call only before the method's final return, so an execute that leaves
	 * through an earlier return skips it.
	 */
	@Inject(method = "execute", at = @At("TAIL"))
	private static void phase(LevelAccessor world, Entity entity, CallbackInfo ci) {
		KaidoRollback117.after(entity);
	}
}
