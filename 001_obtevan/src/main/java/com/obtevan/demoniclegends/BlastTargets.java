/*
 * Maps living entities near a blast centre to their distance from it. First, living entities found
 * in the query box are measured from a point of their own bounding box. Then each live, m_6087_
 * part entity whose box overlaps the query credits its living parent with the distance to the
 * part's nearest box point. The smaller value is kept whenever an entity already has an entry.
 */
package com.obtevan.demoniclegends;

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
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, query, LivingEntity::m_6084_)) {
            distances.put(entity, entity.m_20191_().m_82399_().m_82554_(center));
        }

        // Parts count toward their parent, using the closest point of the part's box
        for (PartEntity<?> part : level.getPartEntities()) {
            if (!part.m_6084_() || !part.m_6087_() || !part.m_20191_().m_82381_(query)
                    || !(part.getParent() instanceof LivingEntity parent) || !parent.m_6084_()) continue;
            AABB box = part.m_20191_();
            // Clamping each centre coordinate into the box gives the box point nearest the centre.
            // For example, box x 2..4 with centre x 7 gives 4, and a centre inside the box gives
            // distance 0.
            double x = Math.max(box.f_82288_, Math.min(box.f_82291_, center.f_82479_));
            double y = Math.max(box.f_82289_, Math.min(box.f_82292_, center.f_82480_));
            double z = Math.max(box.f_82290_, Math.min(box.f_82293_, center.f_82481_));
            double distance = center.m_82554_(new Vec3(x, y, z));
            // Math::min keeps whichever distance is smaller, whether the parent was found directly
            // or through another of its parts.
            distances.merge(parent, distance, Math::min);
        }
        return distances;
    }
}
