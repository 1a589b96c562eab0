/*
 * Computes fist start and impact points from an integer index and target values alone, using a
 * stateless hash instead of a shared random generator, so equal inputs always give equal points.
 * launch scatters the impact around the target through impact and puts the start on a ring above
 * it. position eases between two points over a normalised time, and Flight wraps that with its
 * travel length in ticks.
 */
package com.obtevan.demoniclegends.joyboy;

import net.minecraft.world.phys.Vec3;

/** Deterministic fist trajectories shared by host and client. */
public final class BajrangTrajectory {
	public static final double SCALE = 2.6666666666666665;
	public static final double WIDTH = 45.33333333333333;
	public static final double GAP = 20;
	public static final double SPACING = 65.33333333333333;
	public static final double DROP = 96;
	public static final int TRAVEL = 24;
	public static final int CONTACT_HOLD = 2;

	/**
	 * Mixes n through multiply and xor-shift steps and keeps the top 53 bits, giving a double in
	 * [0, 1) that depends only on n.
	 */
	private static double random(int n) {
		long x = n * -7046029254386353131L;
		x = (x ^ (x >>> 30)) * -4658895280553007687L;
		x = (x ^ (x >>> 27)) * -7723592293110705685L;
		return ((x ^ (x >>> 31)) >>> 11) * 0x1.0p-53;
	}

	public static Vec3 impact(Vec3 target, float size, int index) {
		// Scatter radius is 0.2 per unit of size, clamped to 0.15..2.2; size 5 gives 1.0.
		double r = Math.min(2.2, Math.max(0.15, size * 0.2));
		double a = random(index ^ 0x721fa) * Math.PI * 2;
		return target.m_82520_(Math.cos(a) * r, (random(index ^ 0x761ba) - 0.5) * Math.min(1, size * 0.1),
				Math.sin(a) * r);
	}

	public static Flight launch(Vec3 muzzle, Vec3 target, float size, int index) {
		// Indices 0..63 form round 0 and index 65 is seat 1 of round 1; each round turns the whole
		// ring by its own random offset.
		int seat = Math.floorMod(index, 64);
		int round = Math.floorDiv(index, 64);
		double angle = seat * 2.399963229728653 + random(round) * Math.PI * 2;
		double radius = 72 + random(round * 31 + seat * 17) * 28;
		double height = 8 + random(round * 13 + seat * 29) * 48;
		Vec3 impact = impact(target, size, index);
		Vec3 start = impact.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
		return new Flight(start, impact, TRAVEL);
	}

	public static Vec3 position(Vec3 start, Vec3 end, double age) {
		double t = Math.max(0, Math.min(1, age));
		// Smoothstep: t 0.5 gives 0.5 and t 0.25 gives 0.15625, so the fist starts and stops
		// slowly.
		double s = t * t * (3 - 2 * t);
		return start.m_165921_(end, s);
	}

	public record Flight(Vec3 start, Vec3 end, int travel) {
		public Vec3 position(double age) {
			return BajrangTrajectory.position(start, end, age / travel);
		}
	}

	private BajrangTrajectory() {
	}
}
