package com.obtevan.demoniclegends.ships;

/**
 * When the horizontal aim components of an aim array are (near) zero, fills
 * them in from the yaw so that later normalization never divides 0/0.
 */
public final class ShipAim {
	private ShipAim() {
	}

	public static double[] complete(double[] aim, float yaw) {
		if (aim == null || aim.length < 5)
			return aim;
		// Below 1e-4 the direction is rebuilt from yaw as a unit vector. For example, yaw 90 gives
		// about (-1, 0). A non-finite yaw is treated as 0, which gives (0, 1).
		if (Math.hypot(aim[3], aim[4]) < 1.0e-4) {
			double radians = Math.toRadians(Float.isFinite(yaw) ? yaw : 0.0);
			aim[3] = -Math.sin(radians);
			aim[4] = Math.cos(radians);
		}
		return aim;
	}
}
