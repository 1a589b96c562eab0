/*
 * On the server only, strikes around the center through `CombatUpgrade.strike`, using larger
 * values (24, 65, 11) for action 44 than otherwise (16, 52, 9). It then sends 20 particles spread
 * 8, 2, 8 with speed .15.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Area strike with particles around a center; action 44 is the heavier variant.
 */
public final class RocksTechniques {
    public static void cast(LegendEntity entity, int action, Vec3 center) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        boolean heavy = action == 44;
        CombatUpgrade.strike(entity, center, heavy ? 24F : 16F, heavy ? 65F : 52F,
            heavy ? 11F : 9F);
        CosmeticParticles.send(level, ParticleTypes.f_175830_, center.f_82479_,
            center.f_82480_, center.f_82481_, 20, 8D, 2D, 8D, .15D);
    }

}
