/*
 * Gives demonic-giant entities a bounding box that covers their whole multipart body, and lets
 * area queries find them through their parts. align builds a box centred on the entity's x and z
 * from the profile's width and height, grows it around every active part and applies it. nearby
 * merges a normal level query with a scan of the server's part entities, mapping each overlapping
 * active LegendPart to its parent.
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

    private GiantTargets() {
    }

    public static void align(LegendEntity entity) {
        // Skips non-giant profiles and entities whose m_6084_ is false.
        if (!entity.profile().demonicGiant() || !entity.m_6084_()) {
            return;
        }

        // Example: a profile width of 8 gives radius 4, so the box spans x-4 to x+4 and z-4 to z+4
        // and rises the profile's height from the entity's y.
        double radius = entity.profile().width * 0.5D;
        AABB bounds = new AABB(
                entity.m_20185_() - radius,
                entity.m_20186_(),
                entity.m_20189_() - radius,
                entity.m_20185_() + radius,
                entity.m_20186_() + entity.profile().height,
                entity.m_20189_() + radius
        );

        for (LegendPart part : entity.getParts()) {
            if (part.active()) {
                // Each active part's box is unioned in, so the result can reach past the profile's
                // width.
                bounds = bounds.m_82367_(part.m_20191_());
            }
        }
        entity.m_20011_(bounds);
    }

    public static <T extends Entity> List<T> nearby(
            Level level,
            Class<T> type,
            AABB box,
            Predicate<? super T> predicate
    ) {
        // A body can be hit both directly and through its active parts; the ordered set keeps
        // first-hit order while dropping duplicate references to the same parent.
        LinkedHashSet<T> result = new LinkedHashSet<>(
                level.m_6443_(type, box, predicate)
        );
        // Part entities are scanned only on a server level. Anywhere else the result is just the
        // direct query.
        if (level instanceof ServerLevel server) {
            for (PartEntity<?> part : server.getPartEntities()) {
                // A part counts only if it is an active LegendPart whose box overlaps the query
                // box and whose parent has the requested type. The parent must then pass the
                // predicate too.
                if (!(part instanceof LegendPart legendPart)
                        || !legendPart.active()
                        || !legendPart.m_20191_().m_82381_(box)
                        || !type.isInstance(legendPart.getParent())) {
                    continue;
                }
                T parent = type.cast(legendPart.getParent());
                if (predicate.test(parent)) {
                    result.add(parent);
                }
            }
        }
        // The copy keeps insertion order: direct hits first, then parents found only through their
        // parts.
        return new ArrayList<>(result);
    }
}
