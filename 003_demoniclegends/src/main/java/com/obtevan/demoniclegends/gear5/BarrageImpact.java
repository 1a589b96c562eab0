/*
 * Detonates barrage impacts under rate limits. Storm impacts are moved down onto the floor and,
 * unless the source is a barrage fist, checked against a per-cell terrain budget. Other impacts
 * are held to one per source every 8 ticks. Every impact then needs a grant from a per-level burst
 * budget before ImpactExplosion runs, and fists, which get the largest blast, have their impact
 * and block counts written to their data.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.joyboy.BarrageFistEntity;
import com.obtevan.demoniclegends.performance.BurstBudget;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class BarrageImpact {
    /**
     * Weak keys let a level's budgets be dropped once the level is no longer referenced elsewhere.
     */
    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    private static final Map<ServerLevel, BarrageTerrainBudget> TERRAIN = new WeakHashMap<>();

    public static boolean impact(ServerLevel world, Entity source, Vec3 loaded, boolean emitStorm) {
        return impact(world, source, loaded, loaded, emitStorm);
    }

    public static boolean impact(ServerLevel world, Entity source, Vec3 loaded, Vec3 ground,
            boolean emitStorm) {
        long tick = world.m_46467_();
        CompoundTag data = source.getPersistentData();
        boolean fist = source instanceof BarrageFistEntity;
        Vec3 local = emitStorm ? ground(world, ground) : loaded;
        if (emitStorm && !fist && !TERRAIN.computeIfAbsent(world, key -> new BarrageTerrainBudget())
                .allow(tick, BurstBudget.cell(local.f_82479_, local.f_82480_, local.f_82481_)))
            return false;
        if (!emitStorm && data.m_128441_("KrakenLastBlast156")
                && tick - data.m_128454_("KrakenLastBlast156") < 8L) return false;
        int granted = BUDGETS.computeIfAbsent(world, key -> new BurstBudget(2, 2, 1))
                .grant(tick, BurstBudget.cell(local.f_82479_, local.f_82480_, local.f_82481_), 1);
        if (granted == 0) return false;
        // Stamped only after a grant, so refused attempts do not extend the cooldown.
        if (!emitStorm) data.m_128356_("KrakenLastBlast156", tick);
        if (emitStorm) HakiBurstNetwork.emitBarrage(world, local);
        // Fists get 18 and 28, storms 12 and 20, everything else 2.2 and 3.5; the same pair is
        // passed twice below.
        float radius = fist ? 18F : emitStorm ? 12F : 2.2F;
        float power = fist ? 28F : emitStorm ? 20F : 3.5F;
        ImpactExplosion.detonateBounded(world, source, null, local, radius, power,
                true, true, radius, power);
        if (fist) {
            data.m_128405_("BajrangTerrainImpacts184", data.m_128451_("BajrangTerrainImpacts184") + 1);
            // Copies the block count ImpactExplosion left from the detonation that just ran.
            data.m_128405_("BajrangTerrainBlocks184", ImpactExplosion.lastBlocks);
        }
        return true;
    }

    /** Anchor an impact point to the first solid floor below it, searching at most 96 blocks. */
    public static Vec3 ground(ServerLevel world, Vec3 impact) {
        // Starting half a block down means a point at y 64.0 checks block 63 first and, if that
        // block has a collision shape, returns y 63.75.
        BlockPos pos = BlockPos.m_274446_(impact.m_82520_(0D, -0.5D, 0D));
        for (int i = 0; i < 96 && pos.m_123342_() >= world.m_141937_()
                && world.m_46805_(pos); i++, pos = pos.m_7495_())
            if (!world.m_8055_(pos).m_60812_(world, pos).m_83281_())
                return new Vec3(impact.f_82479_, pos.m_123342_() + 0.75D, impact.f_82481_);
        // If no floor is found within 96 blocks, above the minimum height or in the checked area,
        // the point is returned unchanged.
        return impact;
    }

    private BarrageImpact() {}
}
