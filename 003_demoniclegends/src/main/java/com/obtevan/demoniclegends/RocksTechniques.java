/*
 * Runs a rock technique for a LegendEntity, server-only: one CombatUpgrade strike at the given
 * centre and a particle burst there.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class RocksTechniques {
    public static void cast(LegendEntity sentry, int action, Vec3 center) {
        if (!(sentry.m_9236_() instanceof ServerLevel level)) return;
        // Action 44 passes larger values for all three strike arguments.
        boolean payday = action == 44;
        CombatUpgrade.strike(sentry, center, payday ? 24F : 16F,
                payday ? 65F : 52F, payday ? 11F : 9F);
        CosmeticParticles.send(level, ParticleTypes.f_175830_,
                center.f_82479_, center.f_82480_, center.f_82481_, 20, 8, 2, 8, 0.15);
    }
}
