/*
 * Helpers for giant Legend entities whose hitbox spans several part entities. align grows a
 * giant's main bounding box to cover its profile size plus every active part. nearby finds
 * entities in an area, and also counts an entity as found when one of its live parts overlaps that
 * area.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendPart;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

public final class GiantTargets {
    public static void align(LegendEntity entity) {
        if (!entity.profile().demonicGiant() || !entity.m_6084_()) {
            return;
        }
        // The box is centred horizontally on the entity: width 6 spans x-3 to x+3. It rises from
        // the feet by the profile height.
        double halfWidth = entity.profile().width * 0.5D;
        AABB body = new AABB(entity.m_20185_() - halfWidth, entity.m_20186_(), entity.m_20189_() - halfWidth,
                entity.m_20185_() + halfWidth, entity.m_20186_() + entity.profile().height, entity.m_20189_() + halfWidth);
        for (LegendPart part : entity.getParts()) {
            if (part.active()) {
                body = body.m_82367_(part.m_20191_());
            }
        }
        entity.m_20011_(body);
    }

    public static <T extends Entity> List<T> nearby(Level level, Class<T> type, AABB area, Predicate<? super T> filter) {
        // The set drops duplicates while keeping first-seen order, such as a parent matched both
        // directly and through a part.
        LinkedHashSet<T> found = new LinkedHashSet<>(level.m_6443_(type, area, filter));
        if (level instanceof ServerLevel server) {
            for (PartEntity<?> part : server.getPartEntities()) {
                if (!part.m_6084_() || !part.m_20191_().m_82381_(area)
                        || !type.isInstance(part.getParent())) {
                    continue;
                }
                T entity = type.cast(part.getParent());
                if (filter.test(entity)) {
                    found.add(entity);
                }
            }
        }
        return new ArrayList<>(found);
    }

    private GiantTargets() {
    }
}
