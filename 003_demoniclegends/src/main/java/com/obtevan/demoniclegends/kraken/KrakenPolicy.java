package com.obtevan.demoniclegends.kraken;

public final class KrakenPolicy {

	public static final int ARMS = 8;
	public static final int DURATION = 100;
	public static final int STRIKE_GAP = 4;
	public static final int CYCLE = 32;
	public static final int IMPACT = 18;
	// Consecutive lanes sit on opposite sides of the circle, so the launch
	// order alternates sides instead of sweeping around.
	private static final int[] LANES = {0, 4, 1, 5, 2, 6, 3, 7};

	/**
	 * Each lane lags the one before by STRIKE_GAP ticks. Example: age 20, lane 3 gives floorMod(8,
	 * 32) = 8.
	 */
	public static int phase(int age, int lane) {
		return Math.floorMod(age - lane * STRIKE_GAP, CYCLE);
	}

	/**
	 * Fractional twin of the int phase for render clocks, wrapped into [0, CYCLE).
	 */
	public static double phase(double age, int lane) {
		double p = (age - lane * STRIKE_GAP) % CYCLE;
		return p < 0 ? p + CYCLE : p;
	}

	public static boolean launched(double age, int lane) {
		return age >= lane * STRIKE_GAP;
	}

	public static double angle(int lane) {
		// Lane 1 maps to slot 4, giving an angle of pi; lanes outside 0..7 wrap.
		return LANES[Math.floorMod(lane, ARMS)] * Math.PI * 2 / ARMS;
	}

	public static double extension(int phase) {
		return extension((double) phase);
	}

	/**
	 * Rises over 18 ticks to full reach at IMPACT, then falls back to 0 over the next 14, at phase
	 * 32, which is the end of the cycle.
	 */
	public static double extension(double phase) {
		double value = phase <= IMPACT ? Math.max(0, phase / IMPACT)
				: Math.max(0, 1 - (phase - IMPACT) / 14);
		// Smoothstep out to the impact, then a quadratic ease back.
		return phase <= IMPACT ? value * value * (3 - 2 * value) : value * value;
	}

	public static boolean active(int tick) {
		return tick >= 0 && tick < DURATION;
	}

	/**
	 * launched keeps lanes from striking before their first cycle starts, even though floorMod
	 * wraps early ticks into range.
	 */
	public static boolean strikes(int tick, int lane) {
		return active(tick) && launched(tick, lane) && phase(tick, lane) == IMPACT;
	}

	private KrakenPolicy() {
	}
}
