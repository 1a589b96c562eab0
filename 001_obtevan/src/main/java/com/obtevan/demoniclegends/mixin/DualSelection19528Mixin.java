/*
 * Records an eligible server player's technique selection before the mod's change-technique key
 * procedure runs. Afterwards it passes the old value to DualSelection19528.after, which can
 * compare it with the new selection. HEAD and RETURN share one per-thread slot, so the two hooks
 * must run in that order on the same thread within one call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19528.DualSelection19528;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2900)
public abstract class DualSelection19528Mixin {
	/**
	 * A ThreadLocal keeps the value from HEAD apart for each thread until RETURN reads it on that
	 * same thread.
	 */
	@Unique
	private static final ThreadLocal<Integer> newEra$before = new ThreadLocal<>();

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
	private static void newEra$before(LevelAccessor world, Entity entity, CallbackInfo callback) {
		if (entity instanceof ServerPlayer player && DualFruits19526.eligible(player)) {
			player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
				// A value is stored only when technique change is allowed and devil abilities are
				// in use. Otherwise the slot stays empty and after is skipped. If the capability
				// is absent, ifPresent stores nothing.
				if (!variables.noChangeTechnique && variables.UseDevilAbilities) {
					// The (int) cast drops any fraction, so a stored selection of 3.0 becomes 3.
					newEra$before.set((int) variables.PlayerSelectNumber);
				}
			});
		}
	}

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
	private static void newEra$after(LevelAccessor world, Entity entity, CallbackInfo callback) {
		Integer before = newEra$before.get();
		// The slot is cleared before after is called, so a value can never carry over into a later
		// key press on the same thread.
		newEra$before.remove();
		if (before != null && entity instanceof ServerPlayer player) DualSelection19528.after(player, before);
	}
}
