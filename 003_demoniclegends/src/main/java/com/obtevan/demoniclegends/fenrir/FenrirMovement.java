/*
 * Keeps Fenrir motion within bounds. Clear tests whether a box is free of blocks, progress and
 * vertical track a cast against its origin, limit and contain clamp velocity using the entity's
 * controller state, and approach steers a mob by setting velocity directly. Progress updates the
 * cast plan on every call.
 */
package com.obtevan.demoniclegends.fenrir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FenrirMovement {
    public static boolean clear(ServerLevel level, LivingEntity source, AABB box) {
        double width = box.f_82291_ - box.f_82288_;
        double height = box.f_82292_ - box.f_82289_;
        double depth = box.f_82293_ - box.f_82290_;

        // Non-finite boxes, any side over 24 blocks and volumes over 4096 are rejected before any
        // world lookup.
        if (!Double.isFinite(width + height + depth + box.f_82288_ + box.f_82289_ + box.f_82290_)
                || width < 0D
                || height < 0D
                || depth < 0D
                || width > 24D
                || height > 24D
                || depth > 24D
                || width * height * depth > 4096D) {
            return false;
        }

        if (box.f_82289_ < level.m_141937_() || box.f_82292_ > level.m_151558_()) {
            return false;
        }

        // Floor and then a shift by 4 give chunk coordinates; an x of -0.5 floors to -1, which
        // lies in chunk -1.
        int minChunkX = (int) Math.floor(box.f_82288_) >> 4;
        int maxChunkX = (int) Math.floor(box.f_82291_) >> 4;
        int minChunkZ = (int) Math.floor(box.f_82290_) >> 4;
        int maxChunkZ = (int) Math.floor(box.f_82293_) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Every chunk the box touches must be loaded, checked at its corner at the box's
                // bottom height, before block collisions are queried.
                if (!level.m_46805_(new BlockPos(
                        chunkX << 4, (int) box.f_82289_, chunkZ << 4))) {
                    return false;
                }
            }
        }

        return !level.m_186434_(source, box).iterator().hasNext();
    }

    public static boolean progress(LivingEntity source, FenrirController.Cast plan, double range) {
        double moved = source.m_20182_().m_82554_(plan.last);
        // A jump of more than 4 blocks in one call, such as a teleport, or a non-finite distance
        // ends the cast instead of being counted.
        if (!Double.isFinite(moved) || moved > 4D) {
            return false;
        }
        plan.travelled += moved;
        plan.last = source.m_20182_();

        // Both the summed path and the straight distance from origin must stay within range; the
        // latter is compared squared.
        return plan.travelled <= range
                && source.m_20182_().m_82557_(plan.origin) <= range * range;
    }
    public static double vertical(LivingEntity source, FenrirController.Cast plan, boolean pounce) {
        double motionY = source.m_20184_().f_82480_;
        double arc = source.m_20186_() - plan.origin.f_82480_;
        if (!Double.isFinite(motionY)) {
            return 0.0;
        }
        // Once the source is 3 blocks (pounce) or 1.5 above its origin, motion is forced down to
        // at most -0.2. Below that height it is clamped between -1.2 and 0.55 or 0.25.
        if (arc >= (pounce ? 3.0 : 1.5)) {
            return Math.min(-0.2, motionY);
        }
        return Math.max(-1.2, Math.min(pounce ? 0.55 : 0.25, motionY));
    }

    public static Vec3 limit(LivingEntity source, Vec3 motion) {
        if (!Double.isFinite(motion.f_82479_ + motion.f_82480_ + motion.f_82481_)) {
            return Vec3.f_82478_;
        }

        var state = FenrirController.state(source);
        if (state == null) {
            // With no controller state, each axis is clamped on its own: ±1.4 horizontally and
            // -1.2 to 0.55 vertically.
            return new Vec3(
                    Math.max(-1.4, Math.min(1.4, motion.f_82479_)),
                    Math.max(-1.2, Math.min(0.55, motion.f_82480_)),
                    Math.max(-1.4, Math.min(1.4, motion.f_82481_))
            );
        }

        boolean pounce = state.cast != null && state.cast.move == FenrirMove.POUNCE;
        double maxUp = Math.min(pounce ? 0.55 : 0.40, motion.f_82480_);
        if (state.cast != null && source.m_20186_() > state.cast.origin.f_82480_ + (pounce ? 3.0 : 1.5)) {
            maxUp = Math.min(-0.2, maxUp);
        }

        double horizontal = Math.hypot(motion.f_82479_, motion.f_82481_);
        // Horizontal speed is scaled as a whole so direction is kept: (2, 0, 0) has length 2,
        // scale 0.7, result 1.4.
        double scale = horizontal > 1.4 ? 1.4 / horizontal : 1.0;
        return new Vec3(
                motion.f_82479_ * scale,
                Math.max(-1.2, maxUp),
                motion.f_82481_ * scale
        );
    }

    public static void contain(LivingEntity source, FenrirController.State state) {
        source.m_20242_(false);
        source.m_20256_(limit(source, source.m_20184_()));
        // Above 4 (pounce) or 3 blocks over the origin, the clamped motion is replaced by a
        // straight fall of 0.35, which drops horizontal movement too.
        if (state.cast != null && source.m_20186_() > state.cast.origin.f_82480_
                + (state.cast.move == FenrirMove.POUNCE ? 4.0 : 3.0)) {
            source.m_20256_(new Vec3(0.0, -0.35, 0.0));
        }
    }

    public static boolean approach(Mob mob, Vec3 target, double speedMultiplier) {
        if (!(mob.m_9236_() instanceof ServerLevel level) || FenrirController.busy(mob)) {
            return false;
        }

        mob.m_21573_().m_26573_();

        var tag = mob.getPersistentData();
        long now = level.m_46467_();
        long previous = tag.m_128454_("NewEraApproachLast183");
        // Steering runs at most every 4 ticks. Calls in between keep the current velocity and
        // still report success, and a stored tick ahead of now is ignored.
        if (tag.m_128441_("NewEraApproachLast183") && now >= previous && now - previous < 4L) {
            return true;
        }
        tag.m_128356_("NewEraApproachLast183", now);

        var horizontal = target.m_82546_(mob.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // Within 1.5 blocks horizontally (2.25 squared), the mob stops and keeps only downward
        // motion.
        if (horizontal.m_82556_() < 2.25D) {
            mob.m_20256_(new Vec3(0.0, Math.min(0.0, mob.m_20184_().f_82480_), 0.0));
            return true;
        }

        double speed = mob.m_21133_(Attributes.f_22279_) * speedMultiplier;
        double blocksPerTick = Math.min(0.55, Math.max(0.18, speed));
        var direction = horizontal.m_82541_().m_82490_(blocksPerTick);

        Vec3 selected = null;
        double[] articleTurns = new double[]{0.0, 0.65, -0.65};
        // Tries straight ahead first, then turns 0.65 radians either way. The first heading whose
        // shifted box is clear is taken. A grounded mob with a step height above 0.6, capped at
        // 2.1, may also pass if the box is clear after rising by that step.
        for (double turn : articleTurns) {
            double cos = Math.cos(turn);
            double sin = Math.sin(turn);
            var candidate = new Vec3(
                    direction.f_82479_ * cos - direction.f_82481_ * sin,
                    0.0,
                    direction.f_82479_ * sin + direction.f_82481_ * cos
            );

            var space = mob.m_20191_().m_82386_(candidate.f_82479_, 0.02, candidate.f_82481_);
            boolean free = FenrirMovement.clear(level, mob, space);
            double rise = Math.min(2.1D, mob.m_274421_());
            if (!free && mob.m_20096_() && rise > 0.6D) {
                free = FenrirMovement.clear(level, mob, space.m_82386_(0.0, rise, 0.0));
            }
            if (free) {
                selected = candidate;
                break;
            }
        }

        if (selected == null) {
            mob.m_20256_(new Vec3(0.0, Math.min(0.0, mob.m_20184_().f_82480_), 0.0));
            return false;
        }

        mob.m_20256_(new Vec3(
                selected.f_82479_,
                Math.max(-1.2, Math.min(0.25, mob.m_20184_().f_82480_)),
                selected.f_82481_
        ));
        // Marks the mob so the new velocity is sent to clients.
        mob.f_19864_ = true;
        return true;
    }

    private FenrirMovement() {
    }
}
