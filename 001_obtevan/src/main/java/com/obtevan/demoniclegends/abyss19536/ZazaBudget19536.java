/*
 * Server-side budgeting and hit logic for one caster's waves, beams and pull vortex. A weak
 * per-level map holds the beams that register adds, and room checks it before a new beam is
 * allowed, using a cap of 12 per level and 8 per caster. wave and beam work from the effect's age
 * counter. Each takes a hit set of UUIDs from the caller, so a target is struck at most once per
 * effect and each set holds at most 128 entries. Entity queries wait on AbyssWork19536.query and
 * crater edits on AbyssWork19536.terrain. clear drops one level's beam set.
 */
package com.obtevan.demoniclegends.abyss19536;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareWave;
import com.obtevan.demoniclegends.nightmares.ZazaCombat;
import com.obtevan.demoniclegends.nightmares.ZazaWaterBeam;
import com.obtevan.demoniclegends.performance.TerrainQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ZazaBudget19536 {
    /**
     * The map is keyed weakly by level, so the map itself does not keep a level's beam set alive.
     * Sets are filled only by register and pruned only inside room.
     */
    private static final Map<ServerLevel, Set<ZazaWaterBeam>> BEAMS = new WeakHashMap<>();

    // Caps live beams per level and per caster; drops dead or expired beams first.
    public static boolean room(NightmareEntity zaza) {
        // Outside a ServerLevel there is no budget, so the answer is always no room.
        if (!(zaza.m_9236_() instanceof ServerLevel level)) return false;
        Set<ZazaWaterBeam> set = BEAMS.computeIfAbsent(level, key -> new HashSet<>());
        // A beam stops counting once it fails m_6084_ or its age reaches 40, so stale entries
        // never block new beams.
        set.removeIf(beam -> !beam.m_6084_() || beam.age() >= 40);
        // Example: with 11 live beams, 8 of them from this caster, the level cap passes but the
        // caster cap fails, so the result is false. The caster match compares m_19749_ by
        // identity.
        return set.size() < 12
                && set.stream().filter(beam -> beam.m_19749_() == zaza).count() < 8;
    }

    public static void register(ZazaWaterBeam beam) {
        // Null beams and beams outside a ServerLevel are ignored. Adding the same beam twice
        // leaves one entry because the set is a HashSet.
        if (beam == null || !(beam.m_9236_() instanceof ServerLevel level)) return;
        BEAMS.computeIfAbsent(level, key -> new HashSet<>()).add(beam);
    }

    public static void wave(NightmareWave wave, NightmareEntity zaza, float damage,
                             Set<UUID> hit, Set<BlockPos> liquids) {
        if (!(wave.m_9236_() instanceof ServerLevel level)) return;
        int age = wave.age();
        // Removes placed water source blocks, a few per tick, once the wave ends.
        if (!liquids.isEmpty() && (age >= 52 || !zaza.m_6084_())) {
            int done = 0;
            // done++ is checked only after hasNext succeeds, so each call visits at most six
            // positions and the rest wait for later calls.
            for (Iterator<BlockPos> i = liquids.iterator(); i.hasNext() && done++ < 6; ) {
                BlockPos pos = i.next();
                // Positions that fail the m_46805_ check stay queued and are retried later. Those
                // that pass leave the set whether or not their block was reset.
                if (level.m_46805_(pos)) {
                    BlockState state = level.m_8055_(pos);
                    // Only a Blocks.f_49990_ state whose LiquidBlock.f_54688_ is exactly 7 is
                    // replaced with the default state of Blocks.f_50016_; any other block at that
                    // spot is left as it is.
                    if (state.m_60713_(Blocks.f_49990_)
                            && state.m_61143_(LiquidBlock.f_54688_) == 7)
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                    i.remove();
                }
            }
        }
        // m_146870_ runs only once every queued liquid position has been handled, so the cleanup
        // above keeps running on later calls after damage has stopped.
        if (age >= 70 || !zaza.m_6084_() || zaza.dissolve() > 0) {
            if (liquids.isEmpty()) wave.m_146870_();
            return;
        }
        // Hits pulse only on ages 0 to 42 that divide by 3, which gives at most 15 pulses.
        if (age > 42 || age % 3 != 0 || !AbyssWork19536.query(level)) return;
        Vec3 center = wave.m_20182_();
        // The radius grows linearly and reaches full size at age 33. Age 0 gives 3/36 of
        // maxRadius, age 15 gives half, and from age 33 on min holds it at 1.0.
        double radius = wave.maxRadius() * Math.min(1.0, (age + 3) / 36.0);
        List<LivingEntity> targets = new ArrayList<>();
        // The box spans the radius horizontally and from 8 below to 15 above the center. At most
        // 16 candidates are collected, skipping those already in hit and those for which
        // zaza.m_7307_ is true.
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),
                new AABB(center.m_82520_(-radius, -8, -radius),
                        center.m_82520_(radius, 15, radius)), entity ->
                        entity.m_6084_() && !hit.contains(entity.m_20148_())
                                && !zaza.m_7307_(entity), targets, 16);
        // Damage is credited to the owner when one exists, otherwise to zaza itself.
        LivingEntity owner = zaza.owner() == null ? zaza : zaza.owner();
        for (LivingEntity target : targets) {
            // Horizontal distance from the wave center to the nearest point of the hitbox.
            AABB box = target.m_20191_();
            double nearestX = Math.max(box.f_82288_, Math.min(box.f_82291_, center.f_82479_));
            double nearestZ = Math.max(box.f_82290_, Math.min(box.f_82293_, center.f_82481_));
            // Example: with the center at x 0 and radius 5, a hitbox from x 4.5 to 6.5 has its
            // middle 5.5 away but its nearest edge 4.5 away, so it is still hit.
            if (Math.hypot(nearestX - center.f_82479_, nearestZ - center.f_82481_)
                    > radius) continue;
            // Once 128 UUIDs are stored, the loop stops, and targets later in this list are not
            // hit this pulse.
            if (hit.size() >= 128) break;
            hit.add(target.m_20148_());
            LegendDamage.hit(target, wave, owner, damage);
            // The push points horizontally away from the center, scaled 3.2 for water waves and
            // 2.2 otherwise, with a fixed vertical 1.1.
            Vec3 push = AbyssScene19536.flat(center, target.m_20182_())
                    .m_82490_(wave.water() ? 3.2 : 2.2);
            target.m_20334_(push.f_82479_, 1.1, push.f_82481_);
            target.f_19812_ = true;
        }
        // Every second hit pulse (age divisible by 6) adds a crater and particles. The crater
        // point moves 1.7 radians around the rim per age step, so successive craters land at
        // scattered angles.
        if (age % 6 == 0) {
            if (AbyssWork19536.terrain(level))
                TerrainQueue.crater(level, zaza, center.m_82520_(
                        Math.cos(age * 1.7) * radius, -1,
                        Math.sin(age * 1.7) * radius), 4.0, 2, 12F, true,
                        "zaza_wave19536");
            level.m_8767_(wave.water() ? ParticleTypes.f_123769_
                            : ParticleTypes.f_123777_, center.f_82479_, center.f_82480_ + 0.5,
                    center.f_82481_, 12, radius * 0.4, 1.0, radius * 0.4, 0.06);
        }
    }

    public static void beam(ZazaWaterBeam beam, Set<UUID> hit, float damage, int ticks,
                             boolean crater, UUID id) {
        if (!(beam.m_9236_() instanceof ServerLevel level)) return;
        // The beam is removed when its caster is not a NightmareEntity, fails m_6084_, has a
        // positive dissolve, or the beam's age has reached ticks.
        if (!(beam.m_19749_() instanceof NightmareEntity zaza)
                || !zaza.m_6084_() || zaza.dissolve() > 0 || beam.age() >= ticks) {
            beam.m_146870_();
            return;
        }
        if (beam.age() % 4 != 0 || !AbyssWork19536.query(level)) return;
        // delta is the whole beam vector, so the segment runs from origin to origin plus step, and
        // the query box covers that segment widened by 5.
        Vec3 origin = beam.m_20182_(), step = beam.delta();
        Vec3 end = origin.m_82549_(step);
        List<LivingEntity> targets = new ArrayList<>();
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),
                new AABB(origin, end).m_82400_(5), entity ->
                        entity.m_6084_() && !hit.contains(entity.m_20148_())
                                && !zaza.m_7307_(entity), targets, 16);
        for (LivingEntity target : targets) {
            // Closest point on the beam segment to the target, then its distance to the hitbox.
            double ratio = AbyssScene19536.clamp(target.m_20191_().m_82399_()
                    .m_82546_(origin).m_82526_(step)
                    / Math.max(0.01, step.m_82556_()));
            // ratio is the hitbox center's projection onto step divided by step's squared length,
            // then passed through AbyssScene19536.clamp. The 0.01 floor avoids dividing by zero
            // for a zero-length beam. Example: step (10,0,0) and a center offset of (4,2,0) give
            // 40/100 = 0.4, so the closest point is 4 blocks along the beam.
            Vec3 closet = origin.m_82549_(step.m_82490_(ratio));
            AABB box = target.m_20191_();
            // Each axis gap is 0 when the point lies within the box on that axis; otherwise it is
            // the distance to the nearer face.
            double dx = Math.max(box.f_82288_ - closet.f_82479_,
                    Math.max(0, closet.f_82479_ - box.f_82291_));
            double dy = Math.max(box.f_82289_ - closet.f_82480_,
                    Math.max(0, closet.f_82480_ - box.f_82292_));
            double dz = Math.max(box.f_82290_ - closet.f_82481_,
                    Math.max(0, closet.f_82481_ - box.f_82293_));
            // A squared gap over 16 means the target is more than 4 blocks from the beam, so it is
            // skipped.
            if (dx * dx + dy * dy + dz * dz > 16) continue;
            if (hit.size() >= 128) break;
            hit.add(target.m_20148_());
            // Without an id the full damage applies; otherwise ZazaCombat.rainDamage decides. A
            // result of 0 or less skips both damage and push, but the target stays in hit.
            float applied = id == null ? damage
                    : ZazaCombat.rainDamage(zaza, target, id, damage);
            if (applied > 0) {
                target.f_19802_ = 0;
                LegendDamage.hit(target, beam, zaza.owner() == null ? zaza
                        : zaza.owner(), applied);
                // The push follows the beam's direction at 0.7 horizontally, plus 0.2 upward,
                // through m_5997_.
                Vec3 push = step.m_82541_();
                target.m_5997_(push.f_82479_ * 0.7, 0.2,
                        push.f_82481_ * 0.7);
            }
        }
        // Far-end craters need the crater flag, an age divisible by 12 (every third hit pulse) and
        // permission from AbyssWork19536.terrain.
        if (crater && beam.age() % 12 == 0 && AbyssWork19536.terrain(level))
            TerrainQueue.crater(level, zaza, end, 3.2, 2, 12F, true,
                    "zaza_beam19536");
    }

    public static void vortex(NightmareEntity zaza, int duration) {
        if (!(zaza.m_9236_() instanceof ServerLevel level)
                || !AbyssWork19536.query(level)) return;
        CompoundTag data = zaza.getPersistentData();
        // The center comes from the three ZazaLocked keys in the caster's persistent data, so
        // whatever code sets those keys decides where the pull goes.
        Vec3 center = new Vec3(data.m_128459_("ZazaLockedX"),
                data.m_128459_("ZazaLockedY"), data.m_128459_("ZazaLockedZ"));
        List<LivingEntity> targets = new ArrayList<>();
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),
                new AABB(center, center).m_82400_(22), entity ->
                        entity.m_6084_() && !zaza.m_7307_(entity), targets, 16);
        for (LivingEntity target : targets) {
            Vec3 away = center.m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
            // The query box reaches 22 in each direction, but only targets within 22 horizontally
            // (484 is 22 squared) and within 16 vertically are pulled.
            if (away.m_82556_() > 484 || Math.abs(target.m_20186_() - center.f_82480_)
                    > 16) continue;
            // Pull speed is 0.055 per block of horizontal distance, capped at 0.42. Five blocks
            // gives 0.275, and anything beyond about 7.6 blocks gets the cap.
            Vec3 pull = away.m_82541_().m_82490_(
                    Math.min(0.42, away.m_82553_() * 0.055));
            target.m_20334_(pull.f_82479_, 0.1, pull.f_82481_);
            target.f_19812_ = true;
        }
        level.m_8767_(ParticleTypes.f_123769_, center.f_82479_,
                center.f_82480_ + 1.0, center.f_82481_, 14, 10, 1.5,
                10, 0.035);
    }

    /**
     * The Object argument is matched against the ServerLevel keys, and only that level's beam set
     * is removed.
     */
    public static void clear(Object ignored) {
        BEAMS.remove(ignored);
    }

    private ZazaBudget19536() {
    }
}
