package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.RagnirIceTargets;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loki's Ragnir moves: Ice Prison (action 93) freezes the targets around its aim point once, at
 * its impact tick; every other move runs as LokiVideoCombat's native move.
 */
public final class LokiIce72 {
    public static final int ICE = 93;
    /** Start tick and whether the ice has been cast, per running Ice Prison; weak keys. */
    private static final Map<LegendEntity, long[]> CASTS = new WeakHashMap<>();

    public static boolean begin(LegendEntity entity, int action) {
        if (!LokiVideoCombat.nativeBegin72(entity, action)) return false;
        if (action == ICE) CASTS.put(entity, new long[] {entity.m_9236_().m_46467_(), 0});
        return true;
    }

    public static boolean action(LegendEntity entity) {
        long[] cast = CASTS.get(entity);
        if (entity.action() != ICE || cast == null) return LokiVideoCombat.nativeAction72(entity);
        LokiVideoCombat.Move move = LokiVideoCombat.move(ICE);
        long elapsed = entity.m_9236_().m_46467_() - cast[0];
        entity.holdActionFacing(); entity.m_21573_().m_26573_();
        if (elapsed >= move.impact() && cast[1] == 0) { cast[1] = 1; RagnirIceTargets.cast(entity); }
        // Basic attacks wait 8 ticks after the move ends, as after the other moves.
        if (elapsed >= move.duration()) { LokiVideoCombat.cancel(entity); entity.getPersistentData().m_128356_("UpgradeNextAttack", entity.m_9236_().m_46467_() + 8L); }
        return true;
    }

    public static void clear(LegendEntity entity) { CASTS.remove(entity); }

    private LokiIce72() {}
}
