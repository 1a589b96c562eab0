/*
 * Runs the Possession ability for a player using the Imu avatar. selected decides whether
 * Possession is the chosen action. cast checks, in order: a running session, the avatar,
 * incapacity, bounty, cooldown, a move in progress, the aimed target and energy. It then charges
 * the cost, sets the cooldown and calls Possession.begin, restoring both if begin returns false or
 * throws.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PossessionActivation {
	public static final String READY = "LegendsFruitReady1_11";
	public static final int COST = 260;
	/**
	 * 3600 ticks; the cooldown message divides by 20, so this is 180 seconds.
	 */
	public static final int COOLDOWN = 60 * 60;

	/**
	 * Requires kind 1, then either selected action 11 or the capability's selected name
	 * "Possession".
	 */
	public static boolean selected(Entity imu) {
		if (FruitAbility.kind(imu) != 1)
			return false;
		return FruitAbility.selectedAction(imu) == 11
				|| imu.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.map(vars -> vars.PlayerSelectName.equals("Possession"))
						.orElse(false);
	}

	private static boolean fail(ServerPlayer player, String reason) {
		player.m_5661_(Component.m_237113_(reason), true);
		return false;
	}

	public static boolean cast(ServerPlayer player) {
		// During a session the same input is passed to the session as input 4, not treated as a
		// new cast.
		if (Possession.session(player) != null)
			return Possession.npcInput(player, 4);
		if (!(FruitAbility.avatar(player) instanceof ImuEntity imu))
			return fail(player, "Transform into Imu before using Possession.");
		if (!player.m_6084_() || player.m_5833_() || SeaWeakness.blocked(player)
				|| IcePrison.frozen(player)
				|| player.m_21023_(MinePieceBridge.effect("stun")))
			return fail(player, "You cannot possess a body while incapacitated.");
		if (!SkillBounty.unlocked(player, 3_000_000_000L))
			return fail(player, "Possession requires a bounty of 3,000,000,000.");
		long now = player.m_9236_().m_46467_();
		CompoundTag data = player.getPersistentData();
		// The previous READY value is kept so a failed takeover can restore it.
		long ready = data.m_128454_(READY);
		if (now < ready)
			return fail(player,
					"Possession is ready in " + ((ready - now + 19) / 20) + " seconds.");
		if (imu.action() != 0 || OmenCulverin.charging(imu))
			return fail(player, "Finish your current move before using Possession.");
		LivingEntity target = PossessionAim.target(player, imu);
		if (target == null)
			return fail(player,
					"Aim at a supported NPC or a player with covenant level 1, 2 or 3.");
		if (IcePrison.frozen(target) || Possession.controlled(target))
			return fail(player, "Occupied or frozen bodies cannot be possessed.");
		var cap = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.orElse(null);
		if (cap == null)
			return fail(player, "Possession could not read your character state.");
		// When m_7500_() is true the energy check and the charge are both skipped.
		if (!player.m_7500_() && cap.PlayerEnergy < COST)
			return fail(player, "Possession requires 260 energy.");

		MinePieceCombat.clearAction(imu);
		// Energy and cooldown are applied before begin; old and ready hold the earlier values for
		// the rollback below.
		double old = cap.PlayerEnergy;
		boolean charge = !player.m_7500_();
		if (charge)
			cap.PlayerEnergy -= COST;
		data.m_128356_(READY, now + COOLDOWN);
		try {
			if (Possession.begin(player, target)) {
				player.m_5661_(Component.m_237113_(
						"Possession started — select Leave Possession to return."), true);
				return true;
			}
		} catch (RuntimeException e) {
			// If the exception left a session open, it is ended before cost and cooldown are
			// restored.
			if (Possession.session(player) != null)
				Possession.end(player);
			Logger.getLogger("DemonicLegends")
					.log(Level.WARNING, "Possession state transfer failed", e);
		}
		// Refund cooldown and energy when the takeover did not happen
		data.m_128356_(READY, ready);
		if (charge)
			cap.PlayerEnergy = old;
		// The variables are synced even when nothing was charged, so the client shows the restored
		// state.
		cap.syncPlayerVariables(player);
		return fail(player,
				"Possession could not take over that body. Try another supported character.");
	}
}
