/*
 * Throttles path recalculation for server-side mobs whose class name starts with one of two
 * package prefixes, with defer returning true when this tick should be skipped. Each mob's next
 * allowed tick sits in a weak map, so an entry goes away once its mob is no longer referenced.
 */
package com.obtevan.demoniclegends.update19885;

import com.obtevan.demoniclegends.update19867.FormState127;

import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Debounces server-side replanning of this mod's mobs to every
 * {@value #INTERVAL} ticks, staggered by entity id.
 */
public final class Navigation157 {
    private static final int INTERVAL = 6;
    private static final WeakHashMap<Mob, Long> NEXT = new WeakHashMap<>();

    public static boolean giant(Mob mob) { return FormState127.imu(mob) || FormState127.nika(mob); }

    public static boolean ours(Mob mob) {
        String name = mob.getClass().getName();
        return name.startsWith("com.obtevan.") || name.startsWith("com.doflamingo.");
    }

    public static boolean defer(Mob mob) {
        if (mob.m_9236_().f_46443_ || !ours(mob)) return false;
        long now = mob.m_9236_().m_46467_();
        Long when = NEXT.get(mob);
        if (when == null) {
            // A new mob is spread over the interval: m_19879_ of 14 at tick 100 gives 14 mod 6 =
            // 2, so it waits until tick 102. floorMod keeps negative values in 0 to 5, and a
            // remainder of 0 plans at once.
            when = now + Math.floorMod(mob.m_19879_(), INTERVAL);
            NEXT.put(mob, when);
            if (when > now) return true;
        } else if (now < when) {
            // Deadlines further ahead than expected are reset below.
            if (when - now <= INTERVAL + 2L) return true;
        }
        NEXT.put(mob, now + INTERVAL);
        return false;
    }

    public static Path cached(Mob mob) {
        Path path = mob.m_21573_().m_26570_();
        return path == null || path.m_77392_() ? null : path;
    }

    private Navigation157() {}
}
