/*
 * Collects the geometry and targeting helpers the Fenrir code shares. forward and world turn
 * body-relative side, up and ahead offsets into world positions from the entity's yaw. target, aim
 * and nearby choose living enemies through the enemy filter. visible, turn, yaw, push and boss
 * answer small questions about line of sight, facing, knockback and size, and floor and clear pass
 * straight through to KidSpace and FenrirMovement.
 */
package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.kid.KidSpace;
import com.obtevan.demoniclegends.upgrade.CursorTargets;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Coordinates, eye targeting, visibility, support and force helpers shared by Fenrir systems. */
public final class FenrirSpace {
    /** Accepts only living entities in the same world that the owner may affect. */
    public static boolean enemy(LivingEntity fenrir, LivingEntity candidate) {
        // Cheap checks on null, self, m_6084_ and level come first, before the ally and player
        // tests.
        if (candidate == null || candidate == fenrir || !candidate.m_6084_() || candidate.m_9236_()!=fenrir.m_9236_()) return false;
        return !LegendDamage.ally(fenrir, candidate) && !candidate.m_5833_() &&
            !(candidate instanceof Player player && player.m_7500_());
    }

    /** Horizontal unit vector facing the given yaw. */
    public static Vec3 forward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0), allowing for rounding.
        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));
    }

    /** Converts body-relative side/up/ahead coordinates into the Fenrir's current world-space facing. */
    public static Vec3 world(LivingEntity fenrir, double side, double up, double ahead) {
        Vec3 flat = forward(fenrir.m_146908_());
        // E.g. at yaw 0 side maps to +x and ahead to +z; at yaw 90 side maps to +z and ahead to
        // -x.
        return fenrir.m_20182_().m_82520_(flat.f_82481_*side + flat.f_82479_*ahead, up, -flat.f_82479_*side + flat.f_82481_*ahead);
    }

    /** Picks the mob's target, then the stored TARGET_UUID entity, then a player's cursor target, within range. */
    public static LivingEntity target(LivingEntity fenrir, double range) {
        // Each range test compares squared distance with range squared.
        if (fenrir instanceof Mob mob && enemy(fenrir, mob.m_5448_()) && fenrir.m_20280_(mob.m_5448_()) <= range*range)
            return mob.m_5448_();
        String uuid = fenrir.getPersistentData().m_128461_("TARGET_UUID");
        // An empty TARGET_UUID skips the lookup, and a malformed one throws
        // IllegalArgumentException, which is ignored so the cursor step still runs; only this
        // stored target must also pass m_142582_.
        if (fenrir.m_9236_() instanceof ServerLevel server && !uuid.isEmpty()) {
            try {
                if (server.m_8791_(UUID.fromString(uuid)) instanceof LivingEntity living && enemy(fenrir, living)
                        && fenrir.m_20280_(living) <= range*range && fenrir.m_142582_(living)) return living;
            } catch (IllegalArgumentException ignored) {}
        }
        // Only server players get the cursor fallback; other entities end with null.
        if (fenrir instanceof ServerPlayer player) {
            LivingEntity target = CursorTargets.aim(player, null, living -> enemy(fenrir, living), true).target();
            if (target != null && fenrir.m_20280_(target) <= range*range) return target;
        }
        return null;
    }

    public static Vec3 aim(LivingEntity fenrir, double range) {
        LivingEntity target = target(fenrir, range);
        // Without a target, aims at the point range blocks ahead of the eye along the look
        // direction.
        return target != null ? target.m_20191_().m_82399_() : fenrir.m_146892_().m_82549_(fenrir.m_20154_().m_82490_(range));
    }

    public static boolean visible(LivingEntity fenrir, Vec3 point) {
        // True only when a ray from the eye to the point hits no block collider; fluids never
        // block it.
        return fenrir.m_9236_().m_45547_(new ClipContext(fenrir.m_146892_(), point, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, fenrir)).m_6662_() == HitResult.Type.MISS;
    }

    public static List<LivingEntity> nearby(LivingEntity fenrir, Vec3 center, double radius) {
        // A box query of the given radius, then a spherical test on each hitbox centre, keeping at
        // most the first 64.
        return fenrir.m_9236_().m_6443_(LivingEntity.class,
            new AABB(center, center).m_82400_(radius),
            candidate -> enemy(fenrir, candidate) && candidate.m_20191_().m_82399_().m_82557_(center) <= radius*radius)
            .stream().limit(64).toList();
    }

    public static Vec3 floor(ServerLevel level, Vec3 destination, int maximumDrop) {
        return KidSpace.floor(level, destination, maximumDrop);
    }

    public static boolean clear(ServerLevel level, LivingEntity fenrir, AABB body) {
        return FenrirMovement.clear(level, fenrir, body);
    }

    /** Rotates toward a target yaw without turning by more than the given amount. */
    public static float turn(float current, float desired, float maximum) {
        // Wraps the difference into -180 to 180 before clamping, e.g. current 350 and desired 10
        // give (10 - 350 + 540) % 360 - 180 = 20, so with maximum 5 the result is 355.
        return current + Math.max(-maximum, Math.min(maximum, (desired - current + 540.0F) % 360.0F - 180.0F));
    }

    public static float yaw(Vec3 direction) {
        // Inverse of forward: yaw(forward(90)) gives back 90, with results in -180 to 180.
        return (float)Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
    }

    public static void push(LivingEntity fenrir, Vec3 origin, double horizontal, double vertical) {
        // Direction is taken in the horizontal plane only, so origin's height does not tilt the
        // push; vertical is applied as given.
        Vec3 direction = fenrir.m_20182_().m_82546_(origin).m_82542_(1,0,1).m_82541_().m_82490_(horizontal);
        fenrir.m_5997_(direction.f_82479_, vertical, direction.f_82481_); fenrir.f_19864_ = true;
    }

    /** Treats high-health, tall or knockback-resistant entities as bosses. */
    public static boolean boss(LivingEntity entity) {
        // Any one test is enough; the health and 0.8 limits are inclusive but the height of 4 is
        // strict, so a height of exactly 4 does not count.
        return entity.m_21233_() >= 150 || entity.m_20206_() > 4 ||
            entity.m_21133_(Attributes.f_22278_) >= .8;
    }

    private FenrirSpace() {}
}
