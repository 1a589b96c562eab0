/*
 * Picks what a server player is aiming at: the point where the look ray stops, plus a living
 * target if one is found. combat limits aim to non-allies and turns on the near-miss fallback.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CursorTargets {

    public record Aim(Vec3 point, LivingEntity target) {}

    /* Prefers the entity closest along the look ray; otherwise, if allowed, the nearest
     * visible entity within 12 blocks of the aimed point. */
    public static Aim aim(ServerPlayer player, Entity self, Predicate<LivingEntity> accepts, boolean bareHitbox) {
        Vec3 start = player.m_146892_();
        // The ray reaches 128 blocks and is cut short at the first colliding block; fluids do not
        // stop it.
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(128.0));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        LivingEntity hit = null, nearest = null;
        double nearestDistance = Double.MAX_VALUE, nearestBody = Double.MAX_VALUE;
        // The search box spans the ray grown by 12 on every side, which covers the fallback radius
        // around the aimed point.
        for (LivingEntity candidate : player.m_284548_().m_6443_(
                LivingEntity.class,
                new AABB(start, end).m_82400_(12.0),
                entity -> entity != player
                        && entity != self
                        && entity.m_6084_()
                        && !(entity instanceof ArmorStand)
                        && (!(entity instanceof Player targetPlayer)
                        || !targetPlayer.m_5833_() && !targetPlayer.m_7500_())
                        && accepts.test(entity))) {
            // Hitboxes are grown by 0.5 so a near miss still counts, and a ray start already
            // inside a box counts as distance 0.
            AABB box = candidate.m_20191_().m_82400_(0.5);
            Optional<Vec3> ray = box.m_82371_(start, end);
            // Distances are squared and only compared with each other; a missed box gets MAX_VALUE
            // and never wins.
            double rayDistance = box.m_82390_(start)
                    ? 0.0
                    : ray.map(start::m_82557_).orElse(Double.MAX_VALUE);
            if (rayDistance < nearestDistance) {
                nearestDistance = rayDistance;
                hit = candidate;
            }

            double bodyDistance = candidate.m_20191_().m_82399_().m_82557_(end);
            // The fallback needs the hitbox center within 12 blocks of the aimed point (144
            // squared) and a clear line of sight.
            if (bareHitbox
                    && bodyDistance <= 12.0 * 12.0
                    && bodyDistance < nearestBody
                    && player.m_142582_(candidate)) {
                nearestBody = bodyDistance;
                nearest = candidate;
            }
        }
        // A ray hit always beats the fallback; the target is null when neither finds one.
        return new Aim(end, hit != null ? hit : nearest);
    }

    public static Aim combat(ServerPlayer player, Entity self) {
        return aim(player, self, target -> !LegendDamage.ally(player, target), true);
    }
}
