/*
 * Runs only on a server level. Slot 44 spawns an EnergyBeam from partway up the caster; every
 * other slot calls CombatUpgrade.strike on target and spawns 36 particles there.
 */
package com.obtevan.demoniclegends;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Techniques cast by the Rocks legend. */
public final class RocksTechniques {
    public static void cast(LegendEntity rocks, int slot, Vec3 target) {
        if (!(rocks.m_9236_() instanceof ServerLevel level)) return;
        if (slot == 44) {
            Vec3 from = rocks.m_20182_().m_82520_(0, rocks.m_20206_() * 0.6, 0);
            // The beam aims at a point taken from the m_5448_ entity, and falls back to target
            // when that is null.
            Vec3 to = rocks.m_5448_() == null ? target : rocks.m_5448_().m_20191_().m_82399_();
            EnergyBeam beam = DemonicLegends.ENERGY_BEAM.get().m_20615_(level);
            if (beam != null) {
                beam.initialize(rocks, from, to.m_82546_(from), 2, 65, 6, 11);
                level.m_7967_(beam);
            }
        } else {
            CombatUpgrade.strike(rocks, target, 16, 52, 9);
            level.m_8767_(ParticleTypes.f_175830_, target.f_82479_, target.f_82480_, target.f_82481_,
                    36, 12, 2, 12, 0.15);
        }
    }
}
