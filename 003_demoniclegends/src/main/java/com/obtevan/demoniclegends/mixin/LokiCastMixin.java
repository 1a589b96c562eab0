/*
 * While LokiStyle.active is true for the caster, StartCursedTechniqueProcedure is replaced by
 * LokiStyle.cast and cancelled. Any other caster runs the procedure unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
		remap = false, priority = 1400)
public abstract class LokiCastMixin {
	private static void cast(Entity caster, CallbackInfo callback) {
		if (LokiStyle.active(caster)) {
			LokiStyle.cast(caster);
			callback.cancel();
		}
	}
}
