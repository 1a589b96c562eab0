/*
 * Sends the technique-cast procedure down a fixed priority chain. Possession player skills come
 * first, then NPC input code 4. An active possession session then stops routing and lets the
 * original procedure run. Otherwise LokiStyle, PossessionActivation and FruitAbility are tried in
 * that order, and the first that claims the entity cancels the procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes the technique key through possession, Loki style and the fruit controller first,
 *  cancelling the original procedure when one of them handles it. */
@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2100)
public abstract class FruitCastMixin {
	private static void cast(Entity entity, CallbackInfo ci) {
		if (entity == null) return;
		if (entity instanceof ServerPlayer player
				&& PossessionPlayerSkills.activate(player)) {
			ci.cancel();
			return;
		}
		if (entity instanceof ServerPlayer player
				&& Possession.npcInput(player, 4)) {
			ci.cancel();
			return;
		}
		// A session that handled nothing above returns without cancelling, so Loki, activation and
		// fruit routing never see a possessed player.
		if (entity instanceof ServerPlayer player && Possession.session(player) != null) {
			return;
		}
		if (LokiStyle.active(entity)) {
			// On a non-server entity the procedure is still cancelled when Loki style is active,
			// but only a ServerPlayer actually casts.
			if (entity instanceof ServerPlayer) LokiStyle.cast(entity);
			ci.cancel();
		} else if (PossessionActivation.selected(entity)) {
			if (entity instanceof ServerPlayer player) PossessionActivation.cast(player);
			ci.cancel();
		} else if (FruitAbility.fruitMode(entity)) {
			if (entity instanceof ServerPlayer) FruitAbility.cast(entity);
			// Any entity that none of the three checks claim falls through to the original
			// procedure.
			ci.cancel();
		}
	}
}
