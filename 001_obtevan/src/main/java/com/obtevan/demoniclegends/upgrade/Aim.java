/*
 * Two helpers that cast along a living caster's look vector scaled by range. point returns where
 * that segment first meets a block collider, ignoring fluids, or the far end when nothing is hit.
 * target gathers living entities inside the segment's box inflated by inflation. It drops the
 * caster, the excluded entity and players for whom m_7500_ or m_5833_ is true. Of the rest, it
 * keeps those whose inflated box the segment crosses and returns the one whose crossing point lies
 * nearest the eye, or null.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Eye-line aim point and nearest target lookup for a living caster. */
public final class Aim {
    public static Vec3 point(LivingEntity caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 far = eye.m_82549_(caster.m_20154_().m_82490_(range));
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
    }

    public static LivingEntity target(LivingEntity caster, Entity excluded, double range, double inflation) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        // The filter and the comparator inflate each box by the same amount before clipping, so
        // the crossing point used for ranking is the one that let the entity pass. orElse(end) is
        // only a fallback for the comparator.
        return caster.m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(inflation),
                        entity -> entity != caster && entity != excluded && entity.m_6084_()
                                && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
                                && entity.m_20191_().m_82400_(inflation).m_82371_(eye, end).isPresent())
                .stream()
                .min(Comparator.comparingDouble(entity -> eye.m_82557_(entity.m_20191_()
                        .m_82400_(inflation).m_82371_(eye, end).orElse(end))))
                .orElse(null);
    }
}
