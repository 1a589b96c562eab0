/*
 * Holds the fixed coordinates and region tests shared by the other classes in this package.
 */
package com.obtevan.demoniclegends.update19820;

import net.minecraft.nbt.CompoundTag;

public final class Rules79 {
	public static final double LOKI_X = -15721.18D;
	public static final double LOKI_Y = 78D;
	public static final double LOKI_Z = 6653.77D;
	public static final float LOKI_YAW = 15F;

	public static boolean city(double x, double z) {
		// Bounds are half-open: x runs from -62368 inclusive to -61968 exclusive, making an area
		// 400 by 656 blocks.
		return x >= -62368D && x < -61968D && z >= 6592D && z < 7248D;
	}

	public static boolean elbaph(double x, double z) {
		// Same half-open form, making an area 1120 by 800 blocks.
		return x >= -16096D && x < -14976D && z >= 6160D && z < 6960D;
	}

	public static int lootTier(boolean overworld, double x, double z, int northernStart, int southern) {
		// Example: in the overworld, z inside [northernStart, southern) with x=-2500 gives 3, a z
		// outside that band gives 1, and any other dimension gives 2.
		if (!overworld) return 2;
		if (z < northernStart || z >= southern) return 1;
		return x < -2000D ? 3 : 2;
	}

	public static boolean needsLoot(CompoundTag tag) {
		// List type 10 means compound entries.
		return !tag.m_128441_("LootTable") && tag.m_128437_("Items", 10).isEmpty();
	}

	private Rules79() {
	}
}
