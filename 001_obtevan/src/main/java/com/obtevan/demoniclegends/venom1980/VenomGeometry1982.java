/*
 * Fixed head and throat sizes used by the venom neck maths; VenomKinematics.throat uses both
 * THROAT values.
 */
package com.obtevan.demoniclegends.venom1980;

public final class VenomGeometry1982 {
	public static final double HEAD_LENGTH = 18.0D;
	public static final double THROAT_UP = 0.8366487114657153D;
	public static final double THROAT_BACK = 14.581591828402466D;
	public static final int STEM_SEGMENTS = 10;
	public static final int NECK_SEGMENTS = 24;

	private VenomGeometry1982() {
	}
}
