/*
 * Turns several kinds of blast requests into calls to ImpactExplosion.detonate, deriving a power
 * and radius from each request and recording ImpactExplosion.lastBlocks in public counters
 * afterwards. The private ScanJob walks a bounding box one 16-block section at a time, nearest
 * section first, and collects breakable positions into an Explosion's block list. Each scan call
 * is capped by a count and a deadline. BreakJob bundles a queue of positions with the level, owner
 * and explosion.
 */
package com.obtevan.demoniclegends;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class TerrainShockwave {
    public static final int SCAN_LIMIT = 8192;
    public static final int BREAK_LIMIT = 256;
    public static final int BATCH_SIZE = 32;
    /**
     * Both counters are overwritten after each detonation with ImpactExplosion.lastBlocks.
     */
    public static int lastScanned;
    public static int lastBroken;

    public static void explodeMob(
        ServerLevel level,
        Entity exploder,
        ExplosionDamageCalculator context,
        Vec3 center,
        float power,
        boolean breakBlocks
    ) {
        // The radius is 1.8 times power with a floor of 1: power 0.4 gives 1, power 5 gives 9.
        ImpactExplosion.detonate(level, exploder, null, center, power, Math.max(1F, power * 1.8F), !breakBlocks, false);
        lastBroken = ImpactExplosion.lastBlocks;
    }

    public static void explodeTnt(ServerLevel level, Entity source, DamageSource damage, double x, double y, double z, float power) {
        // Power 4 gives a radius of 7.2.
        ImpactExplosion.detonate(level, source, damage, new Vec3(x, y, z), power, power * 1.8F, false, true);
        lastBroken = ImpactExplosion.lastBlocks;
    }

    public static void schedule(ServerLevel level, Entity owner, Vec3 center, float radius, float destructionFactor, boolean damageEntities) {
        // A non-positive radius returns early and leaves the counters unchanged.
        if (radius <= 0F) return;
        // Power is 0.65 of the radius with a floor of 1: radius 10 gives 6.5, radius 1 gives 1.
        ImpactExplosion.detonate(
            level, owner, null, center, Math.max(1F, radius * 0.65F), radius, true, !damageEntities
        );
        lastScanned = lastBroken = ImpactExplosion.lastBlocks;
    }

    public static void melt(ServerLevel level, Entity owner, Vec3 center, float radius) {
        schedule(level, owner, center, radius, 0.10F, true);
    }

    public static void meltBox(ServerLevel level, Entity owner, AABB bounds) {
        // The radius is half the box's longest side, capped at 32: a 10x4x80 box gives 40, capped
        // to 32.
        double size = Math.max(bounds.m_82362_(), Math.max(bounds.m_82376_(), bounds.m_82385_()));
        schedule(level, owner, bounds.m_82399_(), (float) Math.min(32.0, size * 0.5), 0.10F, true);
    }

    public static int pendingCount(ServerLevel level, Entity owner) {
        return 0;
    }

    public static boolean pending(ServerLevel level, Entity owner) {
        return false;
    }

    public static boolean pending(ServerLevel level) {
        return false;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
    }

    public static void stopped(ServerStoppedEvent event) {
    }

    /**
     * Section coordinates, that is block coordinates shifted right by 4.
     */
    private record SectionRange(int x, int y, int z) {
    }

    /**
     * Walks the queued sections, feeding their positions to scan; complete reports when both the
     * iterator and the queue are exhausted.
     */
    private static final class ScanJob {
        final ServerLevel level;
        final Entity owner;
        final Explosion explosion;
        final Vec3 center;
        final float radius;
        final float resistanceScale;
        boolean rectangular;
        boolean mobGriefing = true;
        final double radiusSquared;
        final BlockPos lo;
        final BlockPos hi;
        final ArrayDeque<SectionRange> sections;
        boolean melting;
        Iterator<BlockPos> positions = Collections.emptyIterator();

        ScanJob(ServerLevel level, Entity owner, Explosion explosion, Vec3 center, float radius, float resistanceScale) {
            // Without explicit bounds, the box is a cube reaching ceil(radius) blocks around the
            // center.
            this(level, owner, explosion, center, radius, resistanceScale, new AABB(center, center).m_82400_(Math.ceil(radius)));
        }

        ScanJob(ServerLevel level, Entity owner, Explosion explosion, Vec3 center, float radius, float resistanceScale, AABB bounds) {
            this.level = level;
            this.owner = owner;
            this.explosion = explosion;
            this.center = center;
            this.radius = radius;
            this.resistanceScale = resistanceScale;
            this.radiusSquared = radius * radius;
            lo = BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
            hi = BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_);
            List<SectionRange> found = new ArrayList<>();
            // Y is clamped to the level's build height, so sections above or below the world are
            // never queued.
            for (int x = lo.m_123341_() >> 4; x <= hi.m_123341_() >> 4; x++) for (int z = lo.m_123343_() >> 4; z <= hi.m_123343_() >> 4; z++)
                for (int y = Math.max(lo.m_123342_(), level.m_141937_()) >> 4; y
                    <= Math.min(hi.m_123342_(), level.m_151558_() - 1) >> 4; y++) found.add(new SectionRange(x, y, z));
            // Sections are ordered by squared distance from the center to each section's middle
            // (+8 on each axis), so the nearest are scanned first.
            found.sort(Comparator.comparingDouble(p -> center.m_82557_(new Vec3((p.x << 4) + 8, (p.y << 4) + 8, (p.z << 4) + 8))));
            sections = new ArrayDeque<>(found);
        }

        boolean nextSection() {
            while (!sections.isEmpty()) {
                SectionRange p = sections.remove();
                ChunkAccess chunk = level.m_6522_(p.x, p.z, ChunkStatus.f_62326_, false);
                // Skip unloaded chunks and sections that contain only air
                if (chunk == null || chunk.m_183278_(chunk.m_151564_(p.y << 4)).m_188008_())
                    continue;
                // Positions are limited to where the section overlaps the bounds.
                positions = BlockPos.m_121976_(
                    Math.max(lo.m_123341_(), p.x << 4), Math.max(lo.m_123342_(), p.y << 4), Math.max(lo.m_123343_(), p.z << 4),
                    Math.min(hi.m_123341_(), (p.x << 4) + 15), Math.min(hi.m_123342_(), (p.y << 4) + 15),
                    Math.min(hi.m_123343_(), (p.z << 4) + 15)).iterator();
                return true;
            }
            return false;
        }

        /**
         * Examines at most limit positions and returns how many it examined. The clock is read
         * only on every 64th position (count & 63 == 0), so the deadline can be overrun by up to
         * 63 positions.
         */
        int scan(int limit, long deadline) {
            int count = 0;
            while (count < limit && (positions.hasNext() || nextSection()) && ((count & 63) != 0 || System.nanoTime() < deadline)) {
                BlockPos pos = positions.next();
                count++;
                double dx = pos.m_123341_() + 0.5 - center.f_82479_, dy = pos.m_123342_() + 0.5 - center.f_82480_,
                    dz = pos.m_123343_() + 0.5 - center.f_82481_;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                // Positions outside the sphere are skipped unless the job is rectangular.
                if (!rectangular && distanceSquared > radiusSquared) continue;
                BlockState state = level.m_8055_(pos);
                // Air, unbreakable blocks (negative destroy speed) and, unless melting, blocks
                // holding fluid are skipped.
                if (state.m_60795_() || !melting && !state.m_60819_().m_76178_()
                    || state.m_60800_(level, pos) < 0F) continue;
                float resistance = state.getExplosionResistance(level, pos, explosion);
                if (!melting && resistance >= 1200F) continue;
                double sourceDistance = Math.sqrt(distanceSquared);
                // Power falls linearly from twice the radius at the center to 0 at the edge: with
                // radius 5 at distance 2.5 it is 5, enough when resistance times scale plus 0.3 is
                // below 5.
                double power = radius * 2F * (1D - sourceDistance / radius);
                // An immutable copy is stored because the iterator from BlockPos.m_121976_ reuses
                // one mutable position.
                if (melting || power > resistance * resistanceScale + 0.3)
                    explosion.m_46081_().add(pos.m_7949_());
            }
            return count;
        }

        boolean complete() {
            return !positions.hasNext() && sections.isEmpty();
        }
    }

    private record BreakJob(
        ServerLevel level,
        Entity owner,
        Explosion explosion,
        ArrayDeque<BlockPos> blocks,
        boolean mobGriefing
    ) {
    }
}
