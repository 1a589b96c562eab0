/*
 * Gates barrage hits before a bounded explosion: bajrang hits need a per-cell terrain cooldown,
 * others need an 8-tick cooldown per source, and both need a grant from the level's BurstBudget.
 * Weak maps key the budgets by level, so they can be collected once the level is no longer held.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.performance.BurstBudget;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Shared bounded impact path for barrage hits. */
public final class BarrageImpact {
    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    private static final Map<ServerLevel, BarrageTerrainBudget> TERRAIN = new WeakHashMap<>();

    public static boolean impact(ServerLevel level, Entity source, Vec3 point, boolean bajrang) {
        long tick = level.m_46467_();
        CompoundTag source_data = source.getPersistentData();
        // The haki burst is emitted before any check, so bajrang hits that are then refused still
        // emit it.
        if (bajrang) {
            HakiBurstNetwork.emitBarrage(level, point);
        }
        if (bajrang && !TERRAIN.computeIfAbsent(level, ignored -> new BarrageTerrainBudget())
                .allow(tick, BurstBudget.cell(point.f_82479_, point.f_82480_, point.f_82481_))) return false;
        // Example: a stamp at tick 100 refuses ticks 100 to 107 and allows 108; the stamp is
        // written only after a grant.
        if (!bajrang && source_data.m_128441_("KrakenLastBlast156")
                && tick - source_data.m_128454_("KrakenLastBlast156") < 8) return false;
        if (BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(2, 2, 1))
                .grant(tick, BurstBudget.cell(point.f_82479_, point.f_82480_, point.f_82481_), 1) == 0)
            return false;
        if (!bajrang) source_data.m_128356_("KrakenLastBlast156", tick);
        float power = bajrang ? 8F : 2.2F, radius = bajrang ? 12F : 3.5F;
        ImpactExplosion.detonateBounded(level, source, null, point, power, radius, true, true, power, radius);
        return true;
    }

    private BarrageImpact() {}
}
