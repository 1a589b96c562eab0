/*
 * Replaces AILuffyProcedure for JoyboyEntity instances. Where level.m_5776_() is false,
 * JoyboyCombat.tick runs between two rounds of syncForm and nativeStatus, and any other entity
 * gets the original AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 2000)
public abstract class JoyboyAiMixin {
	private static void ai(LevelAccessor level, Entity entity, CallbackInfo callback) {
		if (!(entity instanceof JoyboyEntity joyboy)) {
			return;
		}
		if (!level.m_5776_()) {
			joyboy.syncForm();
			joyboy.nativeStatus();
			JoyboyCombat.tick(joyboy);
			joyboy.syncForm();
			joyboy.nativeStatus();
		}
		// The call is cancelled even when level.m_5776_() is true, so the original AI never runs
		// for a JoyboyEntity on either side.
		callback.cancel();
	}
}
