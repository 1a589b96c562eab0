/*
 * Hooks the start of the bounty procedure's execute so that Warlord131.freeze runs for server-side
 * players before the procedure's own body. Nothing here cancels the procedure, so its original
 * work still follows.
 */
package com.obtevan.demoniclegends.mixin.update19871;

import com.obtevan.demoniclegends.update19871.Warlord131;

import net.mcreator.minepiece.procedures.UpdateBountyProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = UpdateBountyProcedure.class, remap = false)
public abstract class FrozenBounty131Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
	private static void freeze(LevelAccessor level, Entity entity, CallbackInfo info) {
		// A null entity, or any entity that is not a ServerPlayer, fails the pattern match, and
		// the hook then does nothing.
		if (entity instanceof ServerPlayer player)
			Warlord131.freeze(player);
	}
}
