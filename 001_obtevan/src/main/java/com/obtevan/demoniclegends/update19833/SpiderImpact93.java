/*
 * Applies a spider cast's damage and supplies the enemy test that Spider93 also uses for
 * targeting. strike rechecks the primary target and hits it. It then hits the other enemies around
 * the primary's position and ends with a bounded explosion there.
 */
package com.obtevan.demoniclegends.update19833;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19838.Spider98;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpiderImpact93 {
    private SpiderImpact93() {}

    public static boolean enemy(SaturnYokaiEntity spider, LivingEntity target) {
        return target != null && target.m_9236_() == spider.m_9236_() && Spider98.enemy(spider, target);
    }

    public static void strike(SaturnYokaiEntity spider, LivingEntity primary, int move, int side) {
        // The target is checked again at the hit tick for level, enemy status, reach and sight,
        // because it can move or die during the cast.
        if (!(spider.m_9236_() instanceof ServerLevel level)
                || !enemy(spider, primary)
                || !SpiderPolicy93.inReach(spider.m_20280_(primary))
                || !spider.m_142582_(primary)) return;

        Vec3 center = primary.m_20182_();
        double radius = SpiderPolicy93.radius(move);
        double squared = radius * radius;
        int struck = 0;
        CombatHits19526.hit(Spider98.attacker(spider), spider, primary, SpiderPolicy93.damage(move));
        struck++;
        // The cube query is narrowed to a sphere by the squared-distance test below. For example,
        // a slam's radius of 7 keeps points within 49 squared.
        for (LivingEntity secondary : EntityQueries90.nearby(level, LivingEntity.class, new AABB(center, center).m_82400_(radius),
                candidate -> candidate != primary && enemy(spider, candidate))) {
            // The total is capped at 16 including the primary, so at most 15 secondary targets are
            // hit.
            if (struck >= 16) break;
            if (secondary.m_20182_().m_82557_(center) > squared || !spider.m_142582_(secondary)) continue;
            CombatHits19526.hit(Spider98.attacker(spider), spider, secondary, SpiderPolicy93.damage(move));
            struck++;
        }

        float explosionRadius = move == SpiderPolicy93.GATLING ? 1.5F : 2.5F;
        ImpactExplosion.detonateBounded(level, spider, null, center, explosionRadius, explosionRadius,
                true, false, 2.5F, 2.5F);
    }
}
