/*
 * Scales damage to players by a factor from 0.55 to 1.15 that rises with the square root of their
 * bounty; other targets pass through unchanged.
 */
package com.obtevan.demoniclegends.balance;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Scales damage dealt to players by their bounty, between 0.55x and 1.15x.
 */
public final class CombatBalance {
	/**
	 * Non-finite or negative bounty gives 0.55; bounty 3,000,000 gives 1.0, and the cap of
	 * 5,333,333,333 gives sqrt(16/9)=4/3, which is exactly 1.15.
	 */
	public static double factor(double bounty) {
		if (!Double.isFinite(bounty)) bounty = 0.0D;
		double prestige = Math.min(Math.max(0.0D, bounty) * 1_000.0D, 5_333_333_333.0D);
		return Math.max(0.55D, Math.min(1.15D, 0.55D + 0.45D * Math.sqrt(prestige / 3_000_000_000.0D)));
	}

	public static float damage(LivingEntity target, float amount) {
		if (!(target instanceof Player)) return amount;
		double bounty = target.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(variables -> variables.PlayerBounty).orElse(0.0D);
		return (float) (amount * factor(bounty));
	}

	private CombatBalance() {}
}
