/*
 * Threshold checks over RegionalSpawns19546 counts: a spawn needs under 32 nearby mobs, a named
 * one also under 4 named; a crew needs at most 16 and none named.
 */
package com.obtevan.demoniclegends.update19546;

/** Population limits for spawns near a position. */
public final class SpawnBudget19546 {
	private static final int TOTAL_MOBS = 32;
	private static final int GOD_MOBS = 4;
	private static final int FAKE_PLAYER_ROSTER = 16;

	private SpawnBudget19546() {
	}

	public static boolean admits(int totalMobs, int godMobs, boolean godMob) {
		return totalMobs < TOTAL_MOBS && (!godMob || godMobs < GOD_MOBS);
	}

	public static boolean crew(int totalMobs, int godMobs) {
		return totalMobs <= FAKE_PLAYER_ROSTER && godMobs == 0;
	}
}
