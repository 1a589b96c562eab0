/*
 * Gives CrewUnique19525 the first say inside CrewLimits19521.reason. A non-empty reason from it
 * becomes the returned value and the original method is skipped. An empty string lets the original
 * reason logic run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crew19525.CrewUnique19525;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 2200 orders this injection against other mixins that target CrewLimits19521.
 */
@Mixin(value = CrewLimits19521.class, remap = false, priority = 2200)
public abstract class CrewUnique19525Mixin {
	@Inject(method = "reason", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private static void reason(MinecraftServer server, PlayerTeam team, Entity entity, CallbackInfoReturnable<String> callback) {
		String reason = CrewUnique19525.reason(server, team, entity);
		// An empty result means CrewUnique19525 has no objection.
		if (!reason.isEmpty()) callback.setReturnValue(reason);
	}
}
