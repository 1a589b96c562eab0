/*
 * Before a mod's member-accompany procedure runs, passes the acting server player to
 * CrewOrders19525.member with 0. The hook never cancels, so the original procedure always runs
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

@Mixin(targets = "net.mcreator.minepiece.procedures.MemberAccompanyProcedure", remap = false)
public abstract class CrewMemberResume19525Mixin {
	@Inject(method = "execute", at = @At("HEAD"), require = 1, remap = true)
	private static void resume(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		// The ServerPlayer pattern skips entities that are not server-side players, so only they
		// reach CrewOrders19525.
		if (entity instanceof ServerPlayer player) CrewOrders19525.member(player, 0);
	}
}
