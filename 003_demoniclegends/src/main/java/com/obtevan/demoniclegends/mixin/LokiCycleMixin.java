/*
 * Replaces the technique-cycling key procedure while LokiStyle is active: a step direction is
 * worked out and passed to LokiStyle.select, and the original is cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
		remap = false, priority = 1400)
public abstract class LokiCycleMixin {
	private static void cycle(LevelAccessor world, Entity entity, CallbackInfo callback) {
		if (LokiStyle.active(entity)) {
			// If noChangeTechnique is true the step is 0; otherwise m_6144_() true gives -1 and
			// false gives 1. An entity without the capability counts as noChangeTechnique false.
			int direction = entity.getCapability(
					MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(
					variables -> variables.noChangeTechnique).orElse(false)
					? 0 : entity.m_6144_() ? -1 : 1;
			LokiStyle.select(entity, direction);
			callback.cancel();
		}
	}
}
