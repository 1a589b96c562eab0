/*
 * Scale and placement math, all static and stateless. capture picks a size factor from a height
 * and two flags, original and stored clamp that factor when it is read back or saved, and world
 * and offset use it to place points around a base position. distance, lerp and yaw give a scaled
 * clearance and clamped interpolation.
 */
package com.obtevan.demoniclegends.upgrade;

public final class NidhoggViewPolicy {
	public static final float HUMAN = 0.45309818f;
	public static final float GIANT = 0.56637275f;
	public static final float MAX_GENERIC = 0.61168253f;
	public static final float EYE_X = 0f;
	public static final float EYE_Y = 37.6f;
	public static final float EYE_Z = -42f;
	public static final double HEIGHT = 60.0;
	public static final double WIDTH = 173.2908935546875;
	public static final double DEPTH = 132.17724609375;

	/**
	 * grown wins with 1, then legacyRagnir with GIANT. Heights from 1.8 up rise linearly from
	 * HUMAN toward 1 over a span of 76.2 and are capped at MAX_GENERIC. Example: height 9.42 gives
	 * ratio 0.1, so 0.45309818 + 0.54690182 × 0.1 ≈ 0.5078.
	 */
	public static float capture(float height, boolean grown, boolean legacyRagnir) {
		if (grown)
			return 1f;
		if (legacyRagnir)
			return GIANT;
		if (!Float.isFinite(height) || height < 1.8f)
			return HUMAN;

		var ratio = Math.max(0f, Math.min(1f, (height - 1.8f) / 76.2f));
		return Math.min(MAX_GENERIC, HUMAN + (1f - HUMAN) * ratio);
	}

	public static float original(float stored) {
		return Float.isFinite(stored) && stored > 0f ? Math.max(HUMAN, Math.min(1f, stored)) : HUMAN;
	}

	/**
	 * Clamps like original, but invalid input becomes 0, which original reads back as HUMAN.
	 */
	public static float stored(float original) {
		return Float.isFinite(original) && original > 0f ? Math.max(HUMAN, Math.min(1f, original)) : 0f;
	}

	public static double distance(double original) {
		double scale = Double.isFinite(original) && original > 0d
				? Math.max(0.4530981779098511d, Math.min(1d, original))
				: 0.4530981779098511d;
		// Clearance for the model's width and depth, scaled by the in-game size and kept inside the visible range.
		double clearance = Math.max(100.50871826171874d, 63.445078124999995d);
		return Math.max(4.0d, Math.min(120.0d, clearance * scale));
	}

	public static double lerp(float t, double from, double to) {
		return from + (to - from) * Math.max(0f, Math.min(1f, t));
	}

	/**
	 * Takes the shorter arc. From 350 to 10, diff -340 wraps to 20, so delta 0.5 gives 360; the
	 * result is not wrapped.
	 */
	public static float yaw(float from, float to, float delta) {
		var diff = (to - from) % 360f;
		if (diff >= 180f)
			diff -= 360f;
		if (diff < -180f)
			diff += 360f;
		return from + diff * Math.max(0f, Math.min(1f, delta));
	}

	/**
	 * Rotates the local offset by 180 - yaw in the X/Z plane and scales it by the clamped factor;
	 * out needs three slots.
	 */
	public static void world(double x, double y, double z, float yaw, double localX, double localY, double localZ,
			double scale, double[] out) {
		if (!Double.isFinite(localX) || !Double.isFinite(localY) || !Double.isFinite(localZ)) {
			localX = EYE_X;
			localY = EYE_Y;
			localZ = EYE_Z;
		}

		double size = original((float) scale);
		double rad = Math.toRadians(180f - yaw);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		out[0] = x + (cos * localX + sin * localZ) * size;
		out[1] = y + localY * size;
		out[2] = z + (-sin * localX + cos * localZ) * size;
	}

	public static void offset(double viewX, double viewY, double viewZ, double scale, double[] pose) {
		double size = original((float) scale);
		pose[0] = viewX + pose[0] * size;
		pose[1] = viewY + pose[1] * size;
		pose[2] = viewZ + pose[2] * size;
	}

	private NidhoggViewPolicy() {
	}
}
