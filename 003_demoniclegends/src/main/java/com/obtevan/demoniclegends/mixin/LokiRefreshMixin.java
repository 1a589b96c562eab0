/*
 * While LokiStyle is active, UpdateSelectTechniqueProcedure is replaced by LokiStyle.select with
 * direction 0 and cancelled. LokiCycleMixin passes the same step when noChangeTechnique is set.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure",
		remap = false, priority = 1700)
public abstract class LokiRefreshMixin {
	private static void refresh(LevelAccessor world, Entity entity, CallbackInfo callback) {
		if (LokiStyle.active(entity)) {
			LokiStyle.select(entity, 0);
			callback.cancel();
		}
	}
}
