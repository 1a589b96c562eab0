/*
 * Shared form ids, limits and timing rules for the venom forms. next cycles through the three
 * forms. phase, striking and lunge give each neck an 18-tick slot in a 54-tick cycle. immuneName
 * matches entity ids against fixed names, and duration maps action codes to tick lengths.
 */
package com.obtevan.demoniclegends.venom1980;

import java.util.Locale;

public final class VenomRules {
	public static final int BASE = 0;
	public static final int PURPLE = 1;
	public static final int DEMON = 2;
	public static final int HYDRA = 3;
	public static final int POOL = 4;
	public static final int BALL = 5;
	public static final int[] ENERGY = { 220, 100 };
	public static final int[] COOLDOWN = { 360, 160 };
	public static final int MAX_EFFECTS = 96;
	public static final int MAX_OWNER_EFFECTS = 18;
	public static final int MAX_POOLS = 12;
	public static final int MAX_TARGETS = 24;
	public static final int HYDRA_SLOT = 18;
	public static final int HYDRA_CYCLE = HYDRA_SLOT * 3;

	/**
	 * Wraps within 0..2: form 0 with descending gives 2, and form 2 ascending gives 0.
	 */
	public static int next(int form, boolean descending) {
		return Math.floorMod(form + (descending ? -1 : 1), 3);
	}

	/**
	 * Neck n starts at tick 18n and is active for the first 18 ticks of each 54-tick cycle; it is
	 * 0 before its start and outside its slot. For example, age 30 on neck 1 gives 12, while age
	 * 40 gives 22, which returns 0.
	 */
	public static int phase(double age, int neck) {
		int local = (int) Math.floor(age) - neck * HYDRA_SLOT;
		if (local < 0)
			return 0;
		int phase = Math.floorMod(local, HYDRA_CYCLE);
		return phase < HYDRA_SLOT ? phase : 0;
	}

	public static boolean striking(double age, int neck) {
		int phase = phase(age, neck);
		return phase >= 9 && phase <= 11;
	}

	/**
	 * Holds 0 up to phase 3, ramps linearly to 1 by phase 9, holds 1 through 11, then falls back.
	 * Because phase is an integer, the highest phase of 17 still gives 1/6.
	 */
	public static double lunge(double age, int neck) {
		double phase = phase(age, neck);
		if (phase < 3.0D)
			return 0.0D;
		if (phase < 9.0D)
			return (phase - 3.0D) / 6.0D;
		if (phase < 12.0D)
			return 1.0D;
		return Math.max(0.0D, 1.0D - (phase - 12.0D) / 6.0D);
	}

	public static boolean immuneName(String id) {
		if (id == null)
			return false;
		// Drops any namespace before ':'. With no colon the whole id is used, since indexOf
		// returns -1.
		String value = id.substring(id.indexOf(':') + 1).toLowerCase(Locale.ROOT);
		return value.matches("(?:egghead_|elbaph_|elbaf_|onigashima_)?luffy(?:_.*)?")
				|| value.equals("joyboy") || value.equals("joy_boy") || value.startsWith("luffy")
				|| value.contains("marshall_d_teach") || value.contains("blackbeard");
	}

	public static int duration(int action) {
		// Any other action code has no time limit and returns Integer.MAX_VALUE.
		return action == 3 ? 160 : action == 4 ? 120 : action == 5 ? 60 : Integer.MAX_VALUE;
	}

	private VenomRules() {
	}
}
