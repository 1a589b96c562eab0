// Stand-in for Minecraft: net.minecraft.world.level.EntityGetter (finds entities and players).
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);
    <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter);
    List<? extends Player> m_6907_();
    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }
    default <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) { return m_142425_(EntityTypeTest.m_156916_(clazz), box, filter); }
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return m_6443_(clazz, box, e -> !e.m_5833_()); }
    default Player m_46003_(UUID id) { for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p; return null; }
    default Player m_45924_(double x, double y, double z, double range, boolean creativeToo) {
        Player best = null; double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            // Minecraft reads this flag the other way round, skipping creative players when it is
            // true, so m_45930_ there keeps creative players; here it drops them.
            if (!p.m_6084_() || p.m_5833_() || !creativeToo && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((range < 0 || d < range * range) && d < bestD) { bestD = d; best = p; }
        }
        return best;
    }
    default Player m_45930_(Entity e, double range) { return m_45924_(e.m_20185_(), e.m_20186_(), e.m_20189_(), range, false); }
}
