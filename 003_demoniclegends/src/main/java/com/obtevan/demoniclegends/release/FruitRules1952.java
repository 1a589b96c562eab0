/*
 * Pure static rule functions with no state: scaling and allowance arithmetic, classification of
 * cooldown keys and messages, and simple flag and range checks.
 */
package com.obtevan.demoniclegends.release;

/** Small pure rules for devil-fruit behaviour. */
public final class FruitRules1952 {
	/**
	 * The input is scaled by 1000 and clamped to 5e9 before the square root. An input of 3000
	 * gives 3e9 and a factor of 0.7 + 1.3 = 2.0. Zero, negative and non-finite inputs give 0.7,
	 * and the cap gives about 2.38.
	 */
	public static float windFactor(double horizontalMetresPerSecond) {
		double metresPerSecond = Double.isFinite(horizontalMetresPerSecond)
				? Math.max(0.0, horizontalMetresPerSecond) * 1000.0 : 0.0;
		double clamped = Math.min(metresPerSecond, 5.0E9);
		return (float) (0.7 + 1.3 * Math.sqrt(clamped / 3.0E9));
	}

	/**
	 * Returns the smaller of the rate allowance left (secondsMaximum * elapsed - used) and
	 * maximumEach * elapsed, never below 0. For example, 10, 4, 1 and 2 give min(7, 20) = 7. Any
	 * non-finite input, or an elapsed time of 0 or less, gives 0.
	 */
	public static float allowance(float maximumEach, float secondsMaximum, float used, float elapsedSeconds) {
		if (!Float.isFinite(maximumEach) || !Float.isFinite(secondsMaximum) || !Float.isFinite(used)
				|| !Float.isFinite(elapsedSeconds) || elapsedSeconds <= 0f) return 0f;
		float byRate = Math.max(0f, secondsMaximum * elapsedSeconds - used);
		return Math.max(0f, Math.min(byRate, Math.max(0f, maximumEach) * elapsedSeconds));
	}

	/**
	 * Matches by prefix or by exact name, and a null name throws NullPointerException.
	 */
	public static boolean cooldownKey(String name) {
		return name.startsWith("LegendsFruitReady") || name.startsWith("LokiReady_")
			|| name.startsWith("WindReady") || name.equals("WindAwakeReady183")
			|| name.startsWith("KidReady") || name.startsWith("FenrirReady")
			|| name.equals("FenrirTransformReady173") || name.startsWith("ThornReady")
			|| name.equals("ThornSnakesReadyAt") || name.equals("RainGodReadyAt")
			|| name.startsWith("PossessionMoveReady_") || name.equals("PossessionImukoDomiReady35")
			|| name.equals("ImuPriorityDomiReady") || name.equals("NemesisReady31")
			|| name.equals("OmenCulverinReady") || name.startsWith("ReferenceReady187_")
			|| name.equals("NewEraCymbalReady178") || name.equals("NewEraToonReady189")
			|| name.startsWith("GumBarrageReady157_") || name.equals("DomiReversiReady")
			|| name.equals("DomiReversiReady158") || name.equals("LegendsPossessionReady")
				|| name.equals("PossessionReady");
	}

	public static boolean cooldownNotice(String message) {
		return message != null && (message.contains(" is ready in ") || message.contains(" cooldown: "));
	}

	public static boolean operator(int permissionLevel) {
		return permissionLevel >= 2;
	}

	/**
	 * A delta of zero counts as forward, giving 1.
	 */
	public static int selectorDirection(int wheelDelta) {
		return wheelDelta < 0 ? -1 : 1;
	}

	/**
	 * A null id throws NullPointerException from the string switch.
	 */
	public static boolean newEraFruit(String id) {
		return switch (id) {
			case "demoniclegends:imu_devil_fruit", "demoniclegends:nidhogg_devil_fruit",
					"demoniclegends:thorn_devil_fruit", "demoniclegends:nightmare_devil_fruit",
					"demoniclegends:itsumade_devil_fruit", "demoniclegends:fengxi_devil_fruit",
					"demoniclegends:sandworm_devil_fruit", "demoniclegends:jiki_jiki_no_mi",
					"demoniclegends:fenrir_devil_fruit", "demoniclegends:kaze_kaze_no_mi" -> true;
			default -> false;
		};
	}

	/** True when native eating should be skipped while using an allowed devil fruit. */
	public static boolean skipNativeEating(boolean usingAllowedDevilFruit, boolean hungerAvailable,
												boolean inventedEatBudgetAvailable, boolean eatSuppressed,
												boolean transformationSuppressed) {
		// Requires an allowed fruit in use, then any one of these: hunger available, the eat
		// budget unavailable, or either suppression flag set.
		return usingAllowedDevilFruit
				&& (hungerAvailable || !inventedEatBudgetAvailable || eatSuppressed
					|| transformationSuppressed);
	}

	private FruitRules1952() {}
}
