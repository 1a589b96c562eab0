/*
 * Cancels the flight procedure for a player who carries the LegendsNativeFlightBefore persistent
 * tag while the abilities flying flag is set. Non-players and players without either condition are
 * left alone.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.FlyActiveProcedure", remap = false)
public abstract class FreeFlightMixin {
	private static void free(LevelAccessor level, Entity entity, CallbackInfo ci) {
		if (entity instanceof Player player
				&& player.getPersistentData().m_128441_("LegendsNativeFlightBefore")
				&& player.m_150110_().f_35935_) {
			// Both the tag and the flying flag must hold; the tag alone does not cancel.
			ci.cancel();
		}
	}
}
