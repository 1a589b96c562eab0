package com.obtevan.demoniclegends.performance;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Per-tick budgets for destructive and scanning combat work. */
public final class CombatWork {
	public static final int SCANS = 1024, BREAKS = 64;

	public static final class Budget extends WorkBudget {
	}

	private static final Map<MinecraftServer, Budget> BUDGETS = new WeakHashMap<>();
	private static boolean slow;

	public static Budget budget(ServerLevel level) {
		// Budgets are keyed by server, so every level of one server draws from the same budget.
		Budget budget = BUDGETS.computeIfAbsent(level.m_7654_(), ignored -> new Budget());
		// Pressure is set from the last measured tick, so a slow tick only slows work that comes
		// after it.
		budget.pressure(slow);
		budget.at(level.m_7654_().m_129921_());
		return budget;
	}

	/** Called by PerformanceMonitor to degrade only future work after a slow server tick. */
	public static void observeTick(long nanos) {
		// A threshold of 40 ms is below the 50 ms tick, so work is cut back before ticks begin to
		// overrun.
		slow = nanos > 40_000_000L;
	}

	public static void clear() {
		BUDGETS.clear();
		slow = false;
	}

	private CombatWork() {
	}
}
