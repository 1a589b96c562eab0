/*
 * Pure rule helpers for the fruit runtime: bounty scaling, cooldown budgets, and key, text and id
 * tests, with no game state of their own.
 */
package com.obtevan.demoniclegends.release;

public final class FruitRules1952 {
	public static float windFactor(double bounty) {
		// A non-finite bounty counts as 0 and a negative one is clamped to 0. The scaled value is
		// capped at 5e9, so the factor runs from 0.7 at bounty 0 to 2.0 at bounty 3,000,000,
		// topping out near 2.378 from bounty 5,000,000 upward.
		double value = Double.isFinite(bounty) ? Math.max(0D, bounty) * 1_000D : 0D;
		return (float) (0.7D + 1.3D * Math.sqrt(Math.min(value, 5_000_000_000D) / 3_000_000_000D));
	}

	/**
	 * Grants at most baseline per cooldown unit, and never more than what is left of
	 * maximum*cooldown after spent. For example, baseline 2, maximum 5, spent 7 and cooldown 2
	 * give remaining 3 against a cap of 4, so the result is 3. Any non-finite input, or a cooldown
	 * of 0 or less, yields 0.
	 */
	public static float allowance(float baseline, float maximum, float spent, float cooldown) {
		if (!Float.isFinite(baseline) || !Float.isFinite(maximum) || !Float.isFinite(spent) || !Float.isFinite(cooldown) || cooldown <= 0F) return 0F;
		float remaining = Math.max(0F, maximum * cooldown - spent);
		return Math.max(0F, Math.min(remaining, Math.max(0F, baseline) * cooldown));
	}

	/**
	 * Matches the persistent-data keys that clear() deletes, by prefix for families of keys and by
	 * exact match for single ones; key must be non-null.
	 */
	public static boolean cooldownKey(String key) {
		return key.startsWith("LegendsFruitReady") || key.startsWith("LokiReady_") || key.startsWith("WindReady")
			|| key.equals("WindAwakeReady183") || key.startsWith("KidReady") || key.startsWith("FenrirReady")
			|| key.equals("FenrirTransformReady173") || key.startsWith("ThornReady") || key.equals("ThornSnakesReadyAt")
			|| key.equals("RainGodReadyAt") || key.startsWith("PossessionMoveReady_") || key.equals("PossessionImukoDomiReady35")
			|| key.equals("ImuPriorityDomiReady") || key.equals("NemesisReady31") || key.equals("OmenCulverinReady")
			|| key.startsWith("ReferenceReady187_") || key.equals("NewEraCymbalReady178") || key.equals("NewEraToonReady189")
			|| key.startsWith("GumBarrageReady157_") || key.equals("DomiReversiReady") || key.equals("DomiReversiReady158")
			|| key.equals("LegendsPossessionReady") || key.equals("PossessionReady");
	}

	public static boolean cooldownNotice(String text) {
		return text != null && (text.contains(" is ready in ") || text.contains(" cooldown: "));
	}

	public static boolean operator(int permissionLevel) { return permissionLevel >= 2; }

	/**
	 * A scroll delta of zero counts as forward, returning 1.
	 */
	public static int selectorDirection(int scrollDelta) { return scrollDelta < 0 ? -1 : 1; }

	/**
	 * A null id throws NullPointerException from the string switch.
	 */
	public static boolean newEraFruit(String id) {
		return switch (id) {
			case "demoniclegends:kaze_kaze_no_mi", "demoniclegends:thorn_devil_fruit",
				"demoniclegends:jiki_jiki_no_mi", "demoniclegends:sandworm_devil_fruit", "demoniclegends:fenrir_devil_fruit",
				"demoniclegends:spider_yokai_devil_fruit", "demoniclegends:imu_devil_fruit", "demoniclegends:nidhogg_devil_fruit",
				"demoniclegends:cthulhu_devil_fruit", "demoniclegends:fengxi_devil_fruit",
				"demoniclegends:itsumade_devil_fruit", "demoniclegends:nightmare_devil_fruit" -> true;
			default -> false;
		};
	}

	/**
	 * Fruits that are not new-era never skip. A new-era fruit skips native eating on the client,
	 * when variables are missing, when a fruit is already held, or when the same meal was just
	 * recorded.
	 */
	public static boolean skipNativeEating(boolean newEraFruit, boolean clientSide, boolean variablesPresent, boolean alreadyHadFruit, boolean recentNewEraMeal) {
		return newEraFruit && (clientSide || !variablesPresent || alreadyHadFruit || recentNewEraMeal);
	}

	private FruitRules1952() { }
}
