/*
 * Before a mod's convene-order procedure runs, passes the acting server player to
 * CrewOrders19525.all with 0. The hook never cancels, so the convene procedure still runs
 * afterward.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.OrderConveneProcedure", remap = false)
public abstract class CrewResume19525Mixin {
	@Inject(method = "execute", at = @At("HEAD"), require = 1, remap = true)
	private static void resume(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// Entities that are not server players are ignored, and nothing is called for them.
		if (entity instanceof ServerPlayer player) CrewOrders19525.all(player, 0);
	}
}
