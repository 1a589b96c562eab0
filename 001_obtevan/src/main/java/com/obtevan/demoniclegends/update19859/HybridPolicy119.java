package com.obtevan.demoniclegends.update19859;

public final class HybridPolicy119 {
	public static final int NPC_MIN_HYBRID_TICKS = 80;
	// 1 when not hybrid, 2 until the minimum hybrid time has passed, otherwise 0.
	public static int npc(boolean hybrid, long startTick, long currentTick) {
		if (!hybrid) return 1;
		// A start tick later than the current tick counts as too early, so it yields 2.
		return currentTick >= startTick && currentTick - startTick >= NPC_MIN_HYBRID_TICKS ? 0 : 2;
	}
	private HybridPolicy119() {}
}
