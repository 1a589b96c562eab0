/*
 * Yields block offsets relative to a crater's center; the caller reads x, y, z after each true
 * next(). Columns outside the circle of the given radius are skipped. Each remaining column gets
 * half = floor(depth · sqrt(1 − r²/radius²)); for example, radius 4, depth 8 at r = 2 gives 6.
 */
package com.obtevan.demoniclegends.performance;

/** Incremental crater walk: columns in an outward square spiral, each column's depth from an ellipsoid profile. */
public final class CraterCursor {
	public final int radius, depth;
	private final boolean groundOnly;
	private int sx, sz, dx = 0, dz = -1, columns, vertical, half = -1;
	public int x, y, z;

	public CraterCursor(int radius, int depth, boolean groundOnly) {
		this.radius = Math.max(1, Math.min(96, radius));
		this.depth = Math.max(1, Math.min(32, depth));
		this.groundOnly = groundOnly;
	}

	public boolean next() {
		int side = radius * 2 + 1;
		while (columns < side * side) {
			if (half < 0) {
				double fraction = 1 - (double) (sx * sx + sz * sz)
						/ (double) (radius * radius);
				if (!(fraction >= 0)) {
					column();
					continue;
				}
				half = (int) Math.floor(depth * Math.sqrt(fraction));
				vertical = 0;
			}
			int limit = groundOnly ? half + 1 : half * 2 + 1;
			if (vertical < limit) {
				x = sx;
				z = sz;
				// Offsets alternate around the center as 0, −1, +1, −2, +2, so half 2 gives five
				// cells. With groundOnly the offsets only go down, from 0 to −half.
				y = groundOnly ? -vertical
						: ((vertical + 1) / 2) * (vertical % 2 == 0 ? 1 : -1);
				vertical++;
				return true;
			}
			column();
		}
		return false;
	}

	private void column() {
		columns++;
		half = -1;
		// The walk turns at the spiral corners: from (0,0) it visits (1,0), (1,1), (0,1), (−1,1),
		// (−1,0), (−1,−1), (0,−1), (1,−1), (2,−1), and side² columns cover the square.
		if (sx == sz || (sx < 0 && sx == -sz) || (sx > 0 && sx == 1 - sz)) {
			int previous = dx;
			dx = -dz;
			dz = previous;
		}
		sx += dx;
		sz += dz;
	}
}
