/*
 * Static lookup tables keyed by an entity registry id string. For each id they give a fixed max
 * health, an outgoing damage multiplier and an incoming damage multiplier. Two small helpers sit
 * alongside them. A null id is switched on as an empty string, so it falls to each default: 0.0
 * health or a multiplier of 1.0.
 */
package com.obtevan.demoniclegends.update19517;

import com.obtevan.demoniclegends.update19847.Garp107;

public final class BalancePolicy19517 {
	private BalancePolicy19517() {
	}

	public static double health(String entityId) {
		// Garp107.garp is checked before the table, so any id it accepts gets 600 even if that id
		// is listed below with another value.
		if (Garp107.garp(entityId))
			return 600.0;
		// Mapping null to "" keeps the string switch from throwing on a null id.
		return switch (entityId == null ? "" : entityId) {
			case "minepiece:monkey_d_garp" -> 800.0;
			case "minepiece:monkey_d_garp_2" -> 750.0;
			case "minepiece:shanks", "minepiece:shanks_four_emperors", "minepiece:shanks_knightsof_god" -> 650.0;
			case "minepiece:silvers_rayleigh", "minepiece:scopper_gaban" -> 650.0;
			case "minepiece:silvers_rayleigh_old", "minepiece:scopper_gaban_old" -> 600.0;
			case "minepiece:ryokugyu", "minepiece:kizaru", "minepiece:aokiji" -> 550.0;
			case "minepiece:enel" -> 500.0;
			case "demoniclegends:harald" -> 700.0;
			// Zero means no fixed health; callers treat any value of zero or less as a reason to
			// skip.
			default -> 0.0;
		};
	}

	public static float outgoing(String entityId) {
		return switch (entityId == null ? "" : entityId) {
			case "minepiece:silvers_rayleigh", "minepiece:silvers_rayleigh_old", "minepiece:scopper_gaban",
					"minepiece:scopper_gaban_old" -> 1.6F;
			case "minepiece:enel" -> 1.3F;
			case "minepiece:mihawk", "minepiece:mihawk_cross_guild" -> 1.1F;
			case "minepiece:ryokugyu", "minepiece:kizaru", "minepiece:aokiji" -> 1.45F;
			case "demoniclegends:elbaph_zoro" -> 1.4F;
			default -> 1.0F;
		};
	}

	public static float incoming(String entityId) {
		return switch (entityId == null ? "" : entityId) {
			case "minepiece:monkey_d_garp", "minepiece:monkey_d_garp_2" -> 0.62F;
			case "minepiece:silvers_rayleigh", "minepiece:silvers_rayleigh_old", "minepiece:scopper_gaban",
					"minepiece:scopper_gaban_old" -> 0.80F;
			case "minepiece:ryokugyu", "minepiece:kizaru", "minepiece:aokiji" -> 0.85F;
			case "minepiece:enel" -> 0.90F;
			default -> 1.0F;
		};
	}

	public static boolean handSlot(int slot) {
		// Only slot numbers 4 and 5 count; every other number returns false.
		return slot == 4 || slot == 5;
	}

	public static long meleeUntil(long tick) {
		// Adds 120 ticks to the given tick, for example 1000 gives 1120.
		return tick + 120L;
	}
}
