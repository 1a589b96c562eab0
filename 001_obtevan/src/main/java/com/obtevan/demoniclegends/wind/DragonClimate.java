/*
 * Keeps a per-level record of which dragon mobs are fighting which targets, pushes the fixed
 * weather call m_8606_(0, 300, true, true) while any such fight lasts, and re-applies the level's
 * saved flags once the last fight there ends or the server stops. Every 20 ticks of an entity, the
 * living-tick handler feeds combat, which adds or replaces a pair. Every 20 level ticks, the
 * server-tick handler prunes dead or retargeted pairs. The shared static STORMS map ties the two
 * handlers together.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.update19522.DragonCombat19522;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DragonClimate {
    /**
     * One entry per ServerLevel, created on the first dragon fight there and removed when its
     * pairs run out or the server stops.
     */
    private static final Map<ServerLevel, Storm> STORMS = new HashMap<>();

    /**
     * The two flags are read once, when the entry is created. Later fights never replace them
     * because combat uses computeIfAbsent, so the restore always goes back to the state from
     * before the first fight.
     */
    private static final class Storm {
        final boolean rain;
        final boolean thunder;
        /**
         * Keyed by the dragon's UUID, so a dragon that switches target overwrites its old pair
         * instead of adding a second one.
         */
        final Map<UUID, Pair> pairs = new HashMap<>();
        Storm(ServerLevel level) { rain = level.m_46471_(); thunder = level.m_46470_(); }
    }

    private record Pair(LivingEntity dragon, LivingEntity enemy) {}

    /**
     * Returns without effect unless the entity is a Mob in a ServerLevel, passes
     * DragonCombat19522.dragon, and it and its current target both pass m_6084_. Each accepted
     * call also repeats the weather call, which keeps it refreshed.
     */
    public static void combat(LivingEntity entity) {
        if (!(entity instanceof Mob mob) || !(entity.m_9236_() instanceof ServerLevel level) || !DragonCombat19522.dragon(entity)) return;
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_() || !entity.m_6084_()) return;
        STORMS.computeIfAbsent(level, Storm::new).pairs.put(entity.m_20148_(), new Pair(entity, target));
        level.m_8606_(0, 300, true, true);
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        // Runs combat only when the level's f_46443_ flag is false and the entity's f_19797_
        // counter is a multiple of 20.
        if (!event.getEntity().m_9236_().f_46443_ && event.getEntity().f_19797_ % 20 == 0) combat(event.getEntity());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Map.Entry<ServerLevel, Storm>> iterator = STORMS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ServerLevel, Storm> entry = iterator.next(); ServerLevel level = entry.getKey();
            // Each level is checked only on its own 20-tick boundary, so levels with different
            // m_46467_ values are pruned on different server ticks.
            if (level.m_46467_() % 20L != 0L) continue; Storm storm = entry.getValue();
            // A pair ends when either side's health reaches zero or less, either side is no longer
            // alive in the level, or the dragon no longer targets the enemy.
            storm.pairs.values().removeIf(pair -> pair.dragon.m_21223_() <= 0.0F || pair.enemy.m_21223_() <= 0.0F
                    || !pair.dragon.m_6084_() || !pair.enemy.m_6084_()
                    || !(pair.dragon instanceof Mob mob) || mob.m_5448_() != pair.enemy);
            // Restore example: saved rain false gives m_8606_(600, 600, false, thunder), and saved
            // rain true gives m_8606_(0, 600, true, thunder). Removing through the iterator avoids
            // a ConcurrentModificationException on the map being iterated.
            if (storm.pairs.isEmpty()) { level.m_8606_(storm.rain ? 0 : 600, 600, storm.rain, storm.thunder); iterator.remove(); }
            else level.m_8606_(0, 300, true, true);
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Restore the saved weather before the levels are written to disk.
        STORMS.forEach((level, storm) -> level.m_8606_(storm.rain ? 0 : 600, 600, storm.rain, storm.thunder));
        STORMS.clear();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Repeats the restore for any entries recorded after the stopping handler cleared the map.
        STORMS.forEach((level, storm) -> level.m_8606_(storm.rain ? 0 : 600, 600, storm.rain, storm.thunder));
        STORMS.clear();
    }

    private record Weather(boolean rain, boolean thunder, long start) {}
}
