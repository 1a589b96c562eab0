/*
 * Runs a LegendEntity's heat effects on the server every other tick: terrain melting around its
 * parts, plus contact damage and particles on every tenth tick. A cursor in persistent data
 * spreads the melting over ticks.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class HeatAura {
    public static void tick(LegendEntity legend) {
        if (!(legend.m_9236_() instanceof ServerLevel level)) return;
        if (legend.f_19797_ % 2 == 0) {
            // Melt terrain around up to four parts per pass; the stored
            // cursor rotates through the parts across ticks.
            LegendPart[] parts = legend.getParts();
            int cursor = legend.getPersistentData().m_128451_("HeatCursor");
            // Example: with 10 parts and cursor 8, the pass visits 8, 9, 0, 1 and stores 12;
            // inactive parts still use a slot.
            for (int count = 0; count < 4 && parts.length > 0; count++) {
                LegendPart part = parts[Math.floorMod(cursor++, parts.length)];
                if (!part.active()) continue;
                AABB box = part.m_20191_(); box.m_82399_();
                TerrainShockwave.meltBox(level, legend, box.m_82400_(2.0));
            }
            legend.getPersistentData().m_128405_("HeatCursor", cursor);
            // Even ticks that are not multiples of ten stop here.
            if (legend.f_19797_ % 10 != 0) return;
            // A live non-ally is hit only when its box meets an active part's m_82400_(2.0) box.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, legend.m_20191_().m_82400_(140.0),
                    e -> e.m_6084_() && !LegendDamage.ally(legend, e))) {
                boolean touching = false;
                for (LegendPart part : legend.getParts()) {
                    if (part.active() && part.m_20191_().m_82400_(2.0).m_82381_(target.m_20191_())) { touching = true; break; }
                }
                if (touching) {
                    // Damage is credited to the avatar owner when there is one.
                    LegendDamage.hit(target, legend, legend.avatarOwner() != null ? legend.avatarOwner() : legend, 8.0F);
                    target.m_20254_(6);
                }
            }
            CosmeticParticles.send(level, ParticleTypes.f_123744_, legend.m_20185_(), legend.m_20186_() + 5.0, legend.m_20189_(), 12, 5.0, 4.0, 5.0, 0.06);
        }
    }
}
