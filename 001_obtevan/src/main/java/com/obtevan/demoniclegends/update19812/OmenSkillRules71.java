/*
 * Holds the Omen Armor constants and pure arithmetic, with no game state; OmenFruit71 passes in
 * the game values.
 */
package com.obtevan.demoniclegends.update19812;

public final class OmenSkillRules71 {
	public static final int INDEX = 2, ENERGY = 150, DURATION = 600, COOLDOWN = 1200;
	public static final float DAMAGE = 1.30f, TAKEN = 0.70f;

	private OmenSkillRules71() {
	}

	public static boolean active(long until, long now, boolean omen, boolean kirin, boolean alive) {
		return until > now && omen && kirin && alive;
	}

	/**
	 * Non-finite or non-positive amounts pass through unscaled. Otherwise 20 becomes 26 with an
	 * active attacker, 14 with an active victim, and 18.2 with both.
	 */
	public static float damage(float amount, boolean attackerOmen, boolean victimOmen) {
		if (!Float.isFinite(amount) || amount <= 0.0f)
			return amount;
		return amount * (attackerOmen ? DAMAGE : 1.0f) * (victimOmen ? TAKEN : 1.0f);
	}
}
