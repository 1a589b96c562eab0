/*
 * Provides pure timing and selection helpers with no shared state. kick shapes an 8-tick rise, a
 * 40-tick hold and a 4-tick fall with smoothstep, and flipDegrees scales clamped progress to
 * degrees. nextZoro searches six skill ids in a ring from a cursor and returns a slot index, which
 * zoroSkill maps back to a skill id.
 */
package com.obtevan.demoniclegends.update1986;

public final class MoveRules1986 {
	public static final int KICK_WINDUP = 8, KICK_HOLD = 40, KICK_LENGTH = KICK_WINDUP + KICK_HOLD + 4;

	/**
	 * Progress is clamped to 0..24, so the angle runs from 0 to -1080 degrees.
	 */
	public static double flipDegrees(double progress) { return -45 * Math.max(0, Math.min(24, progress)); }
	public static double kick(double localTick) {
		if (localTick < 0 || localTick >= KICK_LENGTH) return 0;
		// During windup, tick 4 gives smooth(0.5) = 0.25 * 2 = 0.5.
		if (localTick < KICK_WINDUP) return smooth(localTick / KICK_WINDUP);
		if (localTick < KICK_WINDUP + KICK_HOLD) return 1;
		return 1 - smooth((localTick - KICK_WINDUP - KICK_HOLD) / 4);
	}
	public static double smooth(double value) {
		double x = Math.max(0, Math.min(1, value));
		return x * x * (3 - 2 * x);
	}
	/**
	 * Each skill has a distance rule; with cursor 0 and distance 30, slots 0 and 1 fail and slot 2
	 * (159) returns 2. At distance 100 every rule fails, giving -1.
	 */
	public static int nextZoro(int cursor, double distance, boolean kaoshoActive) {
		final int[] allowed = {155, 156, 159, 157, 165, 168};
		for (int offset = 0; offset < allowed.length; offset++) {
			int slot = Math.floorMod(cursor + offset, allowed.length), skill = allowed[slot];
			boolean available = switch (skill) {
				case 155 -> distance < 20;
				case 156 -> distance < 12;
				case 157 -> distance < 36;
				case 159 -> distance > 8 && distance <= 64;
				case 165 -> distance < 24;
				case 168 -> kaoshoActive && distance < 24;
				default -> false;
			};
			if (available) return slot;
		}
		return -1;
	}
	public static int zoroSkill(int slot) { return new int[]{155, 156, 159, 157, 165, 168}[Math.floorMod(slot, 6)]; }
	private MoveRules1986() {}
}
