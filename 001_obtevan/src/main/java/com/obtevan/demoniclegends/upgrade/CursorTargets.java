/*
 * Picks what a server player is pointing at along its look vector, up to 128 units. The end point
 * stops at the first block collider. Living candidates near the ray are filtered: the caster,
 * ignored, armor stands, players with m_5833_ or m_7500_ and anything valid rejects are all
 * excluded. The candidate whose box the ray enters closest to the eye wins. With allowNearby set
 * and no box crossed, the candidate nearest the end point within 12 that passes m_142582_ is used
 * instead. combat supplies a predicate that rejects LegendDamage allies.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;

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

/** Crosshair target selection for a server player. */
public final class CursorTargets {
    /**
     * Pairs the ray end point, which is returned even when no target is found, with the chosen
     * target or null.
     */
    public record Aim(Vec3 point, LivingEntity target) {
    }

    public static Aim aim(ServerPlayer caster, Entity ignored, Predicate<LivingEntity> valid,
                          boolean allowNearby) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(128.0));
        BlockHitResult block = caster.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        LivingEntity ray = null;
        LivingEntity nearby = null;
        double raySq = Double.MAX_VALUE;
        double nearbySq = Double.MAX_VALUE;
        for (LivingEntity entity : caster.m_284548_().m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(12.0), candidate -> candidate != caster && candidate != ignored
                        && candidate.m_6084_() && !(candidate instanceof ArmorStand)
                        && !(candidate instanceof Player player && (player.m_5833_() || player.m_7500_()))
                        && valid.test(candidate))) {
            AABB hit = entity.m_20191_().m_82400_(0.5);
            var clip = hit.m_82371_(eye, end);
            // A caster inside a candidate's grown box scores 0 and beats every clipped entity. A
            // candidate the ray misses gets Double.MAX_VALUE, which never passes the strict
            // comparison below.
            double distance = hit.m_82390_(eye) ? 0.0
                    : clip.map(eye::m_82557_).orElse(Double.MAX_VALUE);
            if (distance < raySq) {
                raySq = distance;
                ray = entity;
            }
            // The distance is squared, and 144.0 is 12 squared. A centre 10 away (100) qualifies,
            // while one 13 away (169) does not.
            double centerSq = entity.m_20191_().m_82399_().m_82557_(end);
            if (allowNearby && centerSq <= 144.0 && centerSq < nearbySq && caster.m_142582_(entity)) {
                nearbySq = centerSq;
                nearby = entity;
            }
        }
        // A ray hit always takes precedence over the nearby fallback.
        return new Aim(end, ray != null ? ray : nearby);
    }

    public static Aim combat(ServerPlayer caster, Entity ignored) {
        return aim(caster, ignored, candidate -> !LegendDamage.ally(caster, candidate), true);
    }
}
