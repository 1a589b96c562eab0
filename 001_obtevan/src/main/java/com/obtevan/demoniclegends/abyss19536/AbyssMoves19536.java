/*
 * Holds the fixed table of Cthulhu moves, keyed by input slot with nothing at slot 2, plus small
 * timing and budget helpers. choices gives the AI the order in which to try the moves that are
 * ready.
 */
package com.obtevan.demoniclegends.abyss19536;

import java.util.Arrays;
import java.util.Random;

public final class AbyssMoves19536 {
	public record Move(int slot, String name, String clip, int energy, int cooldown, int duration, float damage, double range) {}

	private static final Move[] ALL = {
			new Move(1, "Abyssal Tentacle Onslaught", "abyss_onslaught", 450, 700, 116, 100F, 64D),
			new Move(3, "The Drowned Armada", "abyss_armada", 400, 700, 134, 100F, 64D),
			new Move(4, "Colossal Kraken's Embrace", "abyss_embrace", 450, 800, 136, 90F, 25D),
			new Move(5, "Abyssal Devastation Beam", "abyss_beam", 420, 800, 170, 150F, 96D),
			new Move(6, "Tentacle Gatling", "abyss_gatling", 350, 200, 104, 200F, 64D)
	};
	public static final int MAX_CASTS = 6;
	public static final int MAX_QUERY = 16;
	public static final int MAX_GRABS = 8;
	public static final int MAX_SHIP_HITS = 2;

	private AbyssMoves19536() {}

	/**
	 * A linear scan that returns null for an unknown slot; callers treat null as a refused move.
	 */
	public static Move get(int slot) {
		for (Move move : ALL)
			if (move.slot() == slot)
				return move;
		return null;
	}

	public static Move[] all() {
		// Returns a copy, so callers cannot reorder the shared table.
		return ALL.clone();
	}

	public static int slam(int index) {
		// Indexes 0 to 3 fall at ticks 32, 46, 60 and 74; every later index falls at 90.
		return index < 4 ? 32 + index * 14 : 90;
	}

	public static float slamDamage(int index) {
		return index < 4 ? 15F : 20F;
	}

	public static int shipImpact(int index) {
		return 84 + index * 12;
	}

	public static boolean beamPulse(int tick) {
		// Pulses on ticks 40, 50 and so on up to 130, ten in all.
		return tick >= 40 && tick < 140 && (tick - 40) % 10 == 0;
	}

	public static float allowance(float spent, float requested, float cap) {
		// Returns the rest of the budget, never negative: spent 80, cap 100 and request 50 give
		// 20.
		return Math.max(0F, Math.min(requested, cap - spent));
	}

	public static int[] choices(long now, long[] readyAt, int previous, Random random) {
		int[] out = new int[ALL.length];
		int count = 0;
		for (Move move : ALL) {
			int slot = move.slot();
			// The previous slot is skipped so the same move is not chosen twice in a row. readyAt
			// must reach index 6.
			if (now >= readyAt[slot] && slot != previous)
				out[count++] = slot;
		}
		// If nothing else is ready, the previous move is allowed again.
		if (count == 0 && get(previous) != null && now >= readyAt[previous])
			out[count++] = previous;
		// A Fisher–Yates shuffle of the ready slots.
		for (int k = count - 1; k > 0; k--) {
			int pick = random.nextInt(k + 1);
			int value = out[k];
			out[k] = out[pick];
			out[pick] = value;
		}
		return Arrays.copyOf(out, count);
	}
}
