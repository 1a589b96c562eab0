/*
 * Queries entities of one type inside a box, first shrinking the box to at most 256 blocks across
 * on x and z around its own centre; y is left as given. On a server level the capped query stops
 * collecting at 128 results; otherwise the full list is copied until 128 entries are reached.
 */
package com.obtevan.demoniclegends.update19831;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/** Entity query with the box clamped to 128 blocks around its horizontal centre and at most 128 results. */
public final class EntityQueries90 {
    public static <T extends Entity> List<T> nearby(Level level, Class<T> type, AABB box,
            Predicate<? super T> predicate) {
        // For example, x from -500 to 100 has centre -200 and is clamped to -328 to -72, while a
        // box already narrower than 256 is unchanged.
        double x = (box.f_82288_ + box.f_82291_) * 0.5, z = (box.f_82290_ + box.f_82293_) * 0.5;
        box = new AABB(Math.max(box.f_82288_, x - 128), box.f_82289_, Math.max(box.f_82290_, z - 128),
                Math.min(box.f_82291_, x + 128), box.f_82292_, Math.min(box.f_82293_, z + 128));
        List<T> result = new ArrayList<>();
        if (level instanceof ServerLevel server)
            server.m_260826_(EntityTypeTest.m_156916_(type), box, predicate, result, 128);
        else for (T found : level.m_6443_(type, box, predicate)) {
            result.add(found); if (result.size() >= 128) break;
        }
        return result;
    }
    private EntityQueries90() {}
}
