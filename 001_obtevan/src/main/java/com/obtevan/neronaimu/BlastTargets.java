/*
 * Builds a map from each living entity near a point to its distance from that point, measured to
 * the nearest point of the entity's bounding box rather than to its position. Entities returned by
 * EntityQueries90.nearby are added first. Part entities whose boxes meet the query box are then
 * folded into their living parent, and the parent keeps whichever distance is smaller. Each call
 * returns a new HashMap keyed by entity.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.update19831.EntityQueries90;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class BlastTargets {
    public static Map<LivingEntity, Double> nearby(ServerLevel level, AABB query, Vec3 center) {
        Map<LivingEntity, Double> distances = new HashMap<>();
        for (LivingEntity e : EntityQueries90.nearby(level, LivingEntity.class, query, LivingEntity::m_6084_)) {
            AABB b = e.m_20191_();
            // Clamping each center coordinate into the box's range gives the box point nearest the
            // center. For example, a box spanning x 0 to 2 with center x 5 clamps to 2, and a
            // center inside the box gives distance 0.
            Vec3 nearest = new Vec3(Math.max(b.f_82288_, Math.min(b.f_82291_, center.f_82479_)), Math.max(b.f_82289_, Math.min(b.f_82292_, center.f_82480_)), Math.max(b.f_82290_, Math.min(b.f_82293_, center.f_82481_)));
            distances.put(e, nearest.m_82554_(center));
        }
        // Part entities count toward their living parent, at the distance
        // of the closest matching part.
        for (PartEntity<?> part : level.getPartEntities()) {
            // A part is skipped unless it passes the m_6084_ and m_6087_ checks, its box passes
            // m_82381_ against the query box, and its parent is a LivingEntity that also passes
            // m_6084_.
            if (!part.m_6084_() || !part.m_6087_() || !part.m_20191_().m_82381_(query)
                    || !(part.getParent() instanceof LivingEntity parent) || !parent.m_6084_()) continue;
            AABB b = part.m_20191_();
            double x = Math.max(b.f_82288_, Math.min(b.f_82291_, center.f_82479_));
            double y = Math.max(b.f_82289_, Math.min(b.f_82292_, center.f_82480_));
            double z = Math.max(b.f_82290_, Math.min(b.f_82293_, center.f_82481_));
            double distance = center.m_82554_(new Vec3(x, y, z));
            // Merging with Math::min keeps the smaller distance, whether the parent was added by
            // the first loop or by an earlier part of the same parent.
            distances.merge(parent, distance, Math::min);
        }
        return distances;
    }

}
