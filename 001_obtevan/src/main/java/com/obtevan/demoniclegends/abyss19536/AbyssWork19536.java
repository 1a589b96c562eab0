/*
 * Rations work per server level and per game tick, granting at most 12 query calls and 2 terrain
 * calls in each tick. Counters reset when the level's time changes, and weak keys let an unloaded
 * level's entry be dropped.
 */
package com.obtevan.demoniclegends.abyss19536;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public final class AbyssWork19536 {
    public static final class Counters {
        private long tick = Long.MIN_VALUE; private int queries; private int terrain;
        /**
         * Starting from Long.MIN_VALUE makes the first call reset both counters.
         */
        private void tick(long time) { if (time != tick) { tick = time; queries = 0; terrain = 0; } }
        public boolean query(long time) { tick(time); if (queries >= 12) return false; queries++; return true; }
        public boolean terrain(long time) { tick(time); if (terrain >= 2) return false; terrain++; return true; }
    }
    private static final Map<ServerLevel, Counters> BUDGETS = new WeakHashMap<>();
    public static boolean query(ServerLevel level) {
        return BUDGETS.computeIfAbsent(level, ignored -> new Counters()).query(level.m_46467_());
    }
    public static boolean terrain(ServerLevel level) {
        return BUDGETS.computeIfAbsent(level, ignored -> new Counters()).terrain(level.m_46467_());
    }
    private AbyssWork19536() { }
}
