/*
 * Skips the other mod's fly-active procedure for a player whose persistent data passes the check
 * on the LegendsNativeFlightBefore key and whose abilities flag is set.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.FlyActiveProcedure", remap = false)
public abstract class FreeFlightMixin {
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true) private static void free(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// Both tests must pass for the cancel; non-players and players failing either test reach
		// the original procedure unchanged.
		if (entity instanceof Player player && player.getPersistentData().m_128441_("LegendsNativeFlightBefore") && player.m_150110_().f_35935_)
			ci.cancel();
	}
}
