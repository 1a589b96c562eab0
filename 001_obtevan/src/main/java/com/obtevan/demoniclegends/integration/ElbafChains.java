package com.obtevan.demoniclegends.integration;

import com.obtevan.demoniclegends.LegendEntity;

import net.minecraft.world.entity.Entity;

/** The Elbaf prison chains: a chained legend stays seated and bound until a player frees it. */
public final class ElbafChains {
    /** Persistent-data flag, so the chains survive saving and reloading. */
    private static final String CHAINED = "ElbafChained";

    public static boolean chained(Entity entity) {
        return entity instanceof LegendEntity && entity.getPersistentData().m_128471_(CHAINED);
    }

    public static void bind(LegendEntity entity) {
        entity.getPersistentData().m_128379_(CHAINED, true);
    }

    /** Returns false when the entity was not chained, so nothing was freed. */
    public static boolean free(Entity entity) {
        if (!chained(entity)) return false;
        entity.getPersistentData().m_128473_(CHAINED);
        return true;
    }

    private ElbafChains() {}
}
