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
        // Rejects null, itself, dead entities and entities in another level before the ally,
        // spectator and creative checks.
        if (candidate == null || candidate == fenrir || !candidate.isAlive() || candidate.level()!=fenrir.level()) return false;
        return !LegendDamage.ally(fenrir, candidate) && !candidate.isSpectator() &&
            !(candidate instanceof Player player && player.isCreative());
    }

    /** Horizontal unit vector facing the given yaw. */
    public static Vec3 forward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw 0 faces +Z and yaw 90 faces -X.
        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));
    }

    /** Converts body-relative side/up/ahead coordinates into the Fenrir's current world-space facing. */
    public static Vec3 world(LivingEntity fenrir, double side, double up, double ahead) {
        Vec3 flat = forward(fenrir.getYRot());
        // At yaw 90, side 1 maps to +Z and ahead 1 maps to -X.
        return fenrir.position().add(flat.z*side + flat.x*ahead, up, -flat.x*side + flat.z*ahead);
    }

    /** Picks the mob's target, then the stored TARGET_UUID entity, then a player's cursor target, within range. */
    public static LivingEntity target(LivingEntity fenrir, double range) {
        // The mob target needs no line of sight, but the stored UUID target does; ranges are
        // compared squared.
        if (fenrir instanceof Mob mob && enemy(fenrir, mob.getTarget()) && fenrir.distanceToSqr(mob.getTarget()) <= range*range)
            return mob.getTarget();
        String uuid = fenrir.getPersistentData().getString("TARGET_UUID");
        if (fenrir.level() instanceof ServerLevel server && !uuid.isEmpty()) {
            try {
                if (server.getEntity(UUID.fromString(uuid)) instanceof LivingEntity living && enemy(fenrir, living)
                        && fenrir.distanceToSqr(living) <= range*range && fenrir.hasLineOfSight(living)) return living;
            } catch (IllegalArgumentException ignored) {}
        }
        if (fenrir instanceof ServerPlayer player) {
            LivingEntity target = CursorTargets.aim(player, null, living -> enemy(fenrir, living), true).target();
            if (target != null && fenrir.distanceToSqr(target) <= range*range) return target;
        }
        return null;
    }

    public static Vec3 aim(LivingEntity fenrir, double range) {
        LivingEntity target = target(fenrir, range);
        // With no target, aims at the point range blocks along the look direction.
        return target != null ? target.getBoundingBox().getCenter() : fenrir.getEyePosition().add(fenrir.getLookAngle().scale(range));
    }

    public static boolean visible(LivingEntity fenrir, Vec3 point) {
        // Only block collision shapes stop the ray; fluids are ignored.
        return fenrir.level().clip(new ClipContext(fenrir.getEyePosition(), point, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, fenrir)).getType() == HitResult.Type.MISS;
    }

    public static List<LivingEntity> nearby(LivingEntity fenrir, Vec3 center, double radius) {
        // Box search first, then a sphere test on bounding-box centers; at most 64 results, in
        // search order.
        return fenrir.level().getEntitiesOfClass(LivingEntity.class,
            new AABB(center, center).inflate(radius),
            candidate -> enemy(fenrir, candidate) && candidate.getBoundingBox().getCenter().distanceToSqr(center) <= radius*radius)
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
        // Takes the shortest signed difference, then clamps it: current 350 and desired 10 give
        // +20. The result is not wrapped into 0 to 360.
        return current + Math.max(-maximum, Math.min(maximum, (desired - current + 540.0F) % 360.0F - 180.0F));
    }

    public static float yaw(Vec3 direction) {
        // Inverse of forward: direction (0,0,1) gives yaw 0.
        return (float)Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    public static void push(LivingEntity fenrir, Vec3 origin, double horizontal, double vertical) {
        // Pushes only horizontally away from origin; a zero horizontal offset gives only the
        // vertical push.
        Vec3 direction = fenrir.position().subtract(origin).multiply(1,0,1).normalize().scale(horizontal);
        // hurtMarked makes the new velocity reach the client.
        fenrir.push(direction.x, vertical, direction.z); fenrir.hurtMarked = true;
    }

    /** Treats high-health, tall or knockback-resistant entities as bosses. */
    public static boolean boss(LivingEntity entity) {
        // Any one of the three conditions makes the entity a boss.
        return entity.getMaxHealth() >= 150 || entity.getBbHeight() > 4 ||
            entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) >= .8;
    }

    private FenrirSpace() {}
}
