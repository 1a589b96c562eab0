/*
 * Walks explosion rays one block cell at a time. Each of the RAYS fixed directions starts at the
 * origin with jittered energy. After next() returns true, the caller reads x, y, z, charges the
 * cell with absorb(), then calls advance() to step on or stopRay() to drop the ray. next() keeps
 * returning the same cell until one of those two is called, and returns false once every ray is
 * spent.
 */
package com.obtevan.demoniclegends.performance;

public final class BlastCursor {
	/** Exact complete surface of a 16×16×16 ray lattice. */
	public static final int RAYS = 16 * 16 * 16 - 14 * 14 * 14;
	private static final double[][] DIRECTIONS = directions();
	private final double ox, oy, oz;
	private final double radius;
	private final float power;
	private final long seed;
	private int ray = -1, steps;
	private double px, py, pz;
	private float energy;
	private boolean current;
	public int x, y, z;

	public BlastCursor(double ox, double oy, double oz, float power, double radius, long seed) {
		this.ox = ox;
		this.oy = oy;
		this.oz = oz;
		this.power = Math.max(.1f, Math.min(64, power));
		this.radius = Math.max(.5, Math.min(128, radius));
		this.seed = seed;
	}

	private static double[][] directions() {
		var directions = new double[RAYS][3];
		int count = 0;
		for (int a = 0; a < 16; a++)
			for (int b = 0; b < 16; b++)
				for (int c = 0; c < 16; c++) {
					// Only lattice points on the cube's outer faces are kept, so 4096 − 2744 =
					// 1352 directions; for example, a = b = c = 0 becomes (−1, −1, −1) / √3.
					if (a != 0 && a != 15 && b != 0 && b != 15 && c != 0 && c != 15)
						continue;
					double x = a / 15.0 * 2 - 1, y = b / 15.0 * 2 - 1, z = c / 15.0 * 2 - 1;
					double length = Math.sqrt(x * x + y * y + z * z);
					directions[count++] = new double[]{x / length, y / length, z / length};
				}
		if (count != RAYS)
			throw new AssertionError(count);
		return directions;
	}

	public boolean next() {
		if (current)
			return true;
		// Energy starts at zero, so the first call opens ray 0. A ray ends when its energy runs
		// out or after steps 0 up to radius have been yielded.
		while (energy <= 0 || steps > radius) {
			if (++ray >= RAYS)
				return false;
			long mixed = seed + (long) ray * 0x9E3779B97F4A7C15L;
			mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
			// The top 24 bits of the mixed value scale power by 0.7 to 1.3; for example, power 4
			// gives 2.8 to 5.2.
			energy = power * (.7f + 0.6f * (((mixed >>> 40) & 0xFFFFFFL) / 16777215f));
			steps = 0;
			px = ox;
			py = oy;
			pz = oz;
		}
		x = (int) Math.floor(px);
		y = (int) Math.floor(py);
		z = (int) Math.floor(pz);
		current = true;
		return true;
	}

	/**
	 * Negative hardness costs nothing. Otherwise each cell costs hardness + 0.3, and the result
	 * tells whether the ray can continue.
	 */
	public boolean absorb(float hardness) {
		if (hardness >= 0)
			energy -= hardness + .3f;
		return energy > 0;
	}

	/**
	 * Each step has unit length, so a near-diagonal ray may land in the same cell twice; every
	 * step also drains 0.75 energy.
	 */
	public void advance() {
		var direction = DIRECTIONS[ray];
		px += direction[0];
		py += direction[1];
		pz += direction[2];
		steps++;
		energy -= .75f;
		current = false;
	}

	public void stopRay() {
		energy = 0;
		current = false;
	}

	public float power() {
		return power;
	}
}
