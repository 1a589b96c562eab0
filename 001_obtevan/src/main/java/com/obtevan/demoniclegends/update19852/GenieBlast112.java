/*
 * Runs the impact explosion for a genie in mode 1 that has an impact set, and only on a server
 * level. The genie's owner is used as the explosion's source entity. When there is no owner, the
 * genie itself is the source.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.update19841.GenieEntity101;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Detonates a mode-1 genie's impact, crediting its owner when one is present. */
public final class GenieBlast112 {
    public static void impact(GenieEntity101 blast) {
        if (blast.mode() != 1 || blast.impact == null
                || !(blast.m_9236_() instanceof ServerLevel server)) return;
        LivingEntity owner = ZoanForms.owner(blast);
        ImpactExplosion.detonateBounded(server, owner == null ? blast : owner, null,
                blast.impact, 1.5F, 1.5F, true, false, 1.5F, 1.5F);
    }

    private GenieBlast112() {}
}
