/*
 * Stops four minepiece AI procedures for any entity whose AI Revision22 reports as blocked.
 * Cancelling the callback ends the procedure for that call; otherwise the procedure runs
 * unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Revision22;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2100 orders this mixin against other mixins that hook the same AI procedures.
 */
@Mixin(targets = {"net.mcreator.minepiece.procedures.AIGunkoProcedure", "net.mcreator.minepiece.procedures.AIShamrockProcedure",
		"net.mcreator.minepiece.procedures.AIDorryBrogyProcedure", "net.mcreator.minepiece.procedures.AIImuProcedure"},
		remap = false, priority = 2100)
public abstract class PossessionAiMixin {

	/** While the mob's AI is blocked, the whole AI procedure is skipped. */
	private static void pause(LevelAccessor world, Entity entity, CallbackInfo info) {
		if (Revision22.aiBlocked(entity))
			info.cancel();
	}

}
