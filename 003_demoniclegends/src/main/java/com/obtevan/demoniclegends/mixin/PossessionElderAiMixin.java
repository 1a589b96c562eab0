/*
 * Skips AINasuProcedure while Revision22 reports the entity's AI as blocked. This is the same gate
 * used for the other AI procedures, but for a target whose signature also carries coordinates.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Revision22;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AINasuProcedure", remap = false, priority = 2100)
public abstract class PossessionElderAiMixin {

	/** Skips the whole AI procedure while the mob's AI is blocked. */
	private static void pause(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
		if (Revision22.aiBlocked(entity))
			info.cancel();
	}

}
