package com.obtevan.demoniclegends.update19813;

public final class KillinghamRules72 {
	public static final double OMEN_SPEED = 0.75;
	public static final float SPEAR_BODY_RATIO = 1.1f;

	private KillinghamRules72() {
	}

	/** True when health is positive and at most 30% of a positive max health. */
	public static boolean zaza(float health, float maxHealth) {
		// With max health 20 this is true only for health above 0 and up to 6. NaN or infinite
		// inputs give false.
		return Float.isFinite(health) && Float.isFinite(maxHealth) && health > 0.0f
				&& maxHealth > 0.0f && health <= maxHealth * 0.30f;
	}
}
