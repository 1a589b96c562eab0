/*
 * Sends the technique-select key down a priority chain. Possession player skills come first, then
 * NPC input code 5; an active session ends routing without cancelling. Loki style or fruit mode
 * then selects with a step direction, and the original procedure is cancelled when they do. A
 * second hook always calls PossessionPlayerSkills.afterCycle.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes the technique-select key through possession, Loki style and the fruit controller
 *  first, cancelling the original procedure when one of them handles it. */
@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2100)
public abstract class FruitCycleMixin {
	private static void cycle(LevelAccessor level, Entity entity, CallbackInfo ci) {
		if (entity == null) return;
		if (PossessionPlayerSkills.cycle(entity)) {
			ci.cancel();
			return;
		}
		if (entity instanceof ServerPlayer player
				&& Possession.npcInput(player, 5)) {
			ci.cancel();
			return;
		}
		if (entity instanceof ServerPlayer player && Possession.session(player) != null) return;
		// Reads noChangeTechnique from the Minepiece player capability; an entity without the
		// capability counts as false.
		boolean off = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
			.map(c -> ((MinepieceModVariables.PlayerVariables) c).noChangeTechnique).orElse(false);
		if (LokiStyle.active(entity)) {
			// Step direction: 0 when changing is disabled, -1 while sneaking, otherwise 1. A
			// sneaking player with changing enabled steps back by one.
			LokiStyle.select(entity, off ? 0 : entity.m_6144_() ? -1 : 1);
			ci.cancel();
			return;
		}
		FruitForms.State state = FruitForms.state(entity);
		// On the client, a form of kind 10 cancels without selecting anything, so the original
		// procedure does not run there.
		if (entity.m_9236_().f_46443_ && state != null && state.kind() == 10) {
			ci.cancel();
		} else if (FruitAbility.fruitMode(entity)) {
			FruitAbility.select(entity, off ? 0 : entity.m_6144_() ? -1 : 1);
			ci.cancel();
		}
	}

	/**
	 * Runs regardless of what cycle decided and takes no part in cancelling.
	 */
	private static void cycleFinished(LevelAccessor level, Entity entity, CallbackInfo ci) {
		PossessionPlayerSkills.afterCycle(entity);
	}
}
