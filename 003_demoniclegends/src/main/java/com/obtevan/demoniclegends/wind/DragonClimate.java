package com.obtevan.demoniclegends.wind;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Dragons fighting bring a thunderstorm; the weather from before the fight is
// restored once no dragon has been in combat for a while.
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DragonClimate {
    /**
     * start is the game time of the first combat tick and sets the storm refresh rhythm.
     */
    private record Weather(boolean rain, boolean thunder, long start) {}
    /**
     * Weak keys let unloaded levels drop out without explicit cleanup.
     */
    private static final Map<ServerLevel, Weather> BEFORE = new WeakHashMap<>();
    private static final Map<ServerLevel, Long> UNTIL = new WeakHashMap<>();

    // Remembers the first weather seen and keeps the storm running for 200 more ticks.
    public static void combat(LivingEntity entity) {
        if (!WindController.dragon(entity) || !(entity.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // computeIfAbsent keeps the pre-fight weather, so later calls during the storm never
        // overwrite it with storm weather.
        Weather weather = BEFORE.computeIfAbsent(level, found -> new Weather(level.m_46471_(), level.m_46470_(), now));
        // Each combat call pushes the deadline out, so the storm ends 200 ticks after the last
        // fighting dragon.
        UNTIL.put(level, now + 200L);
        // Only reapply the storm when it is missing, or every 100 ticks to keep it going.
        if (!level.m_46471_() || !level.m_46470_() || (now - weather.start()) % 100L < 20L) level.m_8606_(0, 400, true, true);
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Checks once a second, server side only, for a living dragon mob whose target is still
        // alive.
        if (entity.m_9236_().f_46443_ || !entity.m_6084_() || entity.f_19797_ % 20 != 0
                || !WindController.dragon(entity) || !(entity instanceof Mob mob) || mob.m_5448_() == null
                || !mob.m_5448_().m_6084_()) return;
        combat(entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingAttackEvent event) {
        // Either side of a hit can be the dragon; combat() itself filters out non-dragons.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) combat(attacker);
        if (event.getEntity() instanceof Mob mob && mob.m_5448_() != null) combat(mob);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase keeps this to one pass per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Map.Entry<ServerLevel, Long>> iterator = UNTIL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ServerLevel, Long> entry = iterator.next();
            // Levels whose deadline has not passed keep their storm.
            if (entry.getKey().m_46467_() < entry.getValue()) continue;
            ServerLevel level = entry.getKey();
            Weather before = BEFORE.remove(level);
            // Weather is only restored when it is still a thunderstorm, so a change made by
            // someone else during the fight is left as it is.
            if (before != null && level.m_46471_() && level.m_46470_())
                level.m_8606_(before.rain ? 0 : 6000, 6000, before.rain, before.thunder);
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // UNTIL.
            iterator.remove();
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Restore the weather from before the fight before the levels are written to disk.
        BEFORE.forEach((level, before) -> { if (level.m_46471_() && level.m_46470_()) level.m_8606_(before.rain ? 0 : 6000, 6000, before.rain, before.thunder); });
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { BEFORE.clear(); UNTIL.clear(); }
    private DragonClimate() {}
}
