/*
 * After a magic hit, emits a Loki haki burst at the impact point when its caster is a Loki or
 * Nidhogg legend.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class LokiHakiBursts {
    public static void after(ServerLevel level, Entity magic, Vec3 at) {
        // A projectile counts as cast by its owner, while any other entity is its own caster; an
        // owner that is absent or not a legend emits nothing.
        Entity owner = magic instanceof Projectile p ? p.m_19749_() : magic;
        if (owner instanceof LegendEntity l && (l.profile() == Profile.LOKI || l.profile() == Profile.NIDHOGG))
            HakiBurstNetwork.emitLoki(level, at);
    }
    private LokiHakiBursts() {}
}
