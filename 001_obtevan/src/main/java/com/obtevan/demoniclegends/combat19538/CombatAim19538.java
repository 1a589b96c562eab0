/*
 * Server-side combat targeting and player movement helpers. cursor casts the look ray, shortens it
 * at unloaded chunks and blocks, then picks a hostile living entity on or near it. hit damages a
 * hostile target through CombatHits19526, cut to a quarter when CombatPolicy19528 reports an
 * evade. travel slides a player toward a point in small collision-checked steps, and blink
 * teleports a player to the first clear candidate from BlinkPlan19539, optionally turned to face
 * the target. Hostility throughout is decided by KrakenArmsEntity.hostile.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.wind.WindSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CombatAim19538 {
    /**
     * Chosen target, or null, with the point to aim at: the target's box center, or the ray end
     * when nothing was chosen.
     */
    public record Aim(LivingEntity target, Vec3 point) {}

    public static boolean enemy(LivingEntity source, LivingEntity target) {
        return target != null && KrakenArmsEntity.hostile(source, target);
    }

    /**
     * Range is in blocks; tolerance is how far off the ray a candidate that the ray misses may
     * sit. On a client level the full-length ray end is returned with no target.
     */
    public static Aim cursor(LivingEntity source, double range, double tolerance) {
        Vec3 eye = source.m_146892_();
        Vec3 look = source.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        if (!(source.m_9236_() instanceof ServerLevel level)) {
            return new Aim(null, end);
        }
        // Walks the ray in 4-block steps and cuts it at the last loaded step: with range 20 and an
        // unloaded chunk at 12 blocks, the end moves to 8 blocks; an unloaded first step leaves
        // the end at the eye.
        for (int d = 4; d <= range; d += 4) {
            if (!level.m_46805_(BlockPos.m_274446_(eye.m_82549_(look.m_82490_(d))))) {
                end = eye.m_82549_(look.m_82490_(d - 4));
                break;
            }
        }
        BlockHitResult block = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }

        List<LivingEntity> candidates = new ArrayList<>();
        // The search box covers the ray plus tolerance and 2 blocks of margin, and collection
        // stops after 64 hostile matches.
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),
                new AABB(eye, end).m_82400_(tolerance + 2.0D),
                e -> enemy(source, e), candidates, 64);
        LivingEntity best = null;
        Vec3 bestPoint = end;
        double bestScore = Double.MAX_VALUE;
        int bestRank = 0;
        for (LivingEntity candidate : candidates) {
            AABB box = candidate.m_20191_().m_82400_(0.35D);
            Optional<Vec3> clip = box.m_82371_(eye, end);
            // Rank 1: the aim ray passes through the box or starts inside it.
            int rank = box.m_82390_(eye) || clip.isPresent() ? 1 : 0;
            // Scoring point: where the ray enters the inflated box, or else the point
            // WindSpace.nearest gives for the box and the ray spot at the box center's projection,
            // clamped to 0..range.
            Vec3 point = clip.orElse(WindSpace.nearest(box, eye.m_82549_(look.m_82490_(
                    Math.max(0.0D, Math.min(range, box.m_82399_().m_82546_(eye).m_82526_(look)))))));
            double along = point.m_82546_(eye).m_82526_(look);
            // Drops points more than half a block behind the eye or beyond range plus one, and
            // candidates the source cannot see.
            if (along < -0.5D || along > range + 1.0D || !source.m_142582_(candidate)) {
                continue;
            }
            double ray = segmentDistanceSq(point, eye, end);
            // Candidates missed by the ray must lie within the tolerance of it.
            if (rank == 0 && ray > tolerance * tolerance) {
                continue;
            }
            // Ray hits score by squared distance from the eye, so the nearest hit wins; near
            // misses score eight times the squared offset plus a small distance term, so offset 1
            // at 10 blocks gives 8 + 0.3 = 8.3.
            double score = rank != 0 ? point.m_82557_(eye) : ray * 8.0D + along * 0.03D;
            // A rank-1 candidate replaces any rank-0 best, and within the same rank the lower
            // score wins.
            if (rank != 0 && bestRank == 0 || rank == bestRank && score < bestScore) {
                best = candidate;
                bestPoint = candidate.m_20191_().m_82399_();
                bestScore = score;
                bestRank = rank;
            }
        }
        return new Aim(best, bestPoint);
    }

    /**
     * Projection parameter t is clamped to 0..1, and a near-zero segment measures from a: for a =
     * (0,0,0), b = (10,0,0) and point (5,3,0), t = 0.5 and the result is 9.
     */
    public static double segmentDistanceSq(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        double t = len2 < 1.0E-8D ? 0.0D
                : Math.max(0.0D, Math.min(1.0D, point.m_82546_(a).m_82526_(ab) / len2));
        return point.m_82557_(a.m_82549_(ab.m_82490_(t)));
    }

    public static double distanceSq(AABB box, Vec3 point) {
        return WindSpace.nearest(box, point).m_82557_(point);
    }

    public static boolean hit(LivingEntity source, Entity projectileOwner,
                              LivingEntity target, float amount) {
        if (!enemy(source, target)) {
            return false;
        }
        // An evading target still takes a quarter of the damage rather than none.
        if (CombatPolicy19528.evade(target, source, false)) {
            amount *= 0.25F;
        }
        return CombatHits19526.projectile(source, projectileOwner, target, amount);
    }

    /**
     * Moves at most maxSpeed toward desired and stops before the first step whose block is
     * unloaded or whose box collides; it returns the last clear position, which may be the start.
     */
    public static Vec3 travel(ServerPlayer player, Vec3 desired, double maxSpeed) {
        Vec3 start = player.m_20182_();
        Vec3 delta = desired.m_82546_(start);
        if (delta.m_82553_() > maxSpeed) {
            delta = delta.m_82541_().m_82490_(maxSpeed);
        }
        // A 2-block move gives ceil(2 / 0.25) = 8 steps, capped at 100; no movement still runs one
        // step.
        int steps = Math.min(100, Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.25D)));
        Vec3 accepted = start;
        for (int i = 1; i <= steps; i++) {
            Vec3 candidate = start.m_82549_(delta.m_82490_(i / (double) steps));
            Vec3 offset = candidate.m_82546_(start);
            AABB profile = player.m_20191_();
            // The box bottom is raised 0.02 so standing on the floor does not count as a
            // collision.
            AABB moved = new AABB(profile.f_82288_ + offset.f_82479_,
                    profile.f_82289_ + offset.f_82480_ + 0.02D,
                    profile.f_82290_ + offset.f_82481_,
                    profile.f_82291_ + offset.f_82479_,
                    profile.f_82292_ + offset.f_82480_,
                    profile.f_82293_ + offset.f_82481_);
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(candidate))
                    || player.m_284548_().m_186434_(player, moved).iterator().hasNext()) {
                break;
            }
            accepted = candidate;
        }
        // Teleports only for a measurable change, but fall distance is reset either way.
        if (accepted.m_82557_(start) > 1.0E-4D) {
            player.m_8999_(player.m_284548_(), accepted.f_82479_, accepted.f_82480_, accepted.f_82481_,
                    player.m_146908_(), player.m_146909_());
        }
        player.f_19789_ = 0.0F;
        return accepted;
    }

    public static Vec3 blink(ServerPlayer player, LivingEntity target,
                             Vec3 intendedDestination, double radius) {
        return blink(player, target, intendedDestination, radius, true);
    }

    /**
     * Teleports to the first candidate whose block is loaded and whose moved box is inside the
     * world border and free of collisions; if none pass, it returns the origin without
     * teleporting.
     */
    public static Vec3 blink(ServerPlayer player, LivingEntity target,
                             Vec3 intendedDestination, double radius,
                             boolean faceTarget) {
        Vec3 origin = player.m_20182_();
        for (Vec3 destination : BlinkPlan19539.candidates(origin, intendedDestination,
                target == null ? null : target.m_20191_(), radius, player.m_20205_())) {
            if (destination.m_82557_(origin) > radius * radius + 0.001D) {
                continue;
            }
            Vec3 move = destination.m_82546_(origin);
            AABB moved = player.m_20191_().m_82383_(move);
            if (!player.m_284548_().m_46805_(BlockPos.m_274446_(destination))
                    || !player.m_284548_().m_6857_().m_61935_(moved)
                    || player.m_284548_().m_186434_(player, moved).iterator().hasNext()) {
                continue;
            }
            float yaw = player.m_146908_();
            float pitch = player.m_146909_();
            if (target != null && faceTarget) {
                // Aims from eye height at the destination toward the target's box center; pitch
                // comes out negative when the target is above.
                Vec3 clearance = destination.m_82520_(0.0D,
                        player.m_146892_().f_82480_ - origin.f_82480_, 0.0D);
                Vec3 look = target.m_20191_().m_82399_().m_82546_(clearance);
                yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
                pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_,
                        Math.hypot(look.f_82479_, look.f_82481_)));
            }
            player.m_8999_(player.m_284548_(), destination.f_82479_, destination.f_82480_, destination.f_82481_,
                    yaw, pitch);
            player.f_19789_ = 0.0F;
            return destination;
        }
        return origin;
    }

    private CombatAim19538() {}
}
