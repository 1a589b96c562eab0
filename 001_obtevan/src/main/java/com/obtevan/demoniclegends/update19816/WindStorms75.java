/*
 * Keeps weak sets of live WindTornado entities per server level, so spawners can check room
 * against a world cap and a per-owner cap, and ticks wind moves for dragon mobs. Tornadoes join
 * through track, room prunes entries flagged by m_213877_ before counting, and a level's set is
 * dropped on unload.
 */
package com.obtevan.demoniclegends.update19816;

import com.obtevan.demoniclegends.era1970.WindMoves1970;
import com.obtevan.demoniclegends.era1970.WindTornado;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tracks live tornadoes per level to cap them per world and per owner; drives dragon wind moves. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WindStorms75 {

    private WindStorms75() {}

    public static final int WORLD_CAP = 16;
    public static final int OWNER_CAP = 6;

    /**
     * Both the level keys and the tornado sets are weak, so a tornado that is no longer referenced
     * elsewhere can leave its set without being pruned.
     */
    private static final Map<ServerLevel, Set<WindTornado>> LIVE =
            new WeakHashMap<>();

    public static boolean dragon(Entity entity) {
        return entity instanceof NativeHumans.Dragon;
    }

    public static void track(WindTornado tornado) {
        if (tornado.m_9236_() instanceof ServerLevel level) {
            LIVE.computeIfAbsent(level,
                    ignored -> Collections.newSetFromMap(new WeakHashMap<>()))
                    .add(tornado);
        }
    }

    /**
     * For example, with 14 tornadoes in the world and 2 for the owner, a request for 2 passes (16
     * ≤ 16 and 4 ≤ 6) but a request for 3 fails; a request of zero or less always fails.
     */
    public static boolean admits(int worldCount, int ownerCount, int requested) {
        return requested > 0
                && worldCount + requested <= WORLD_CAP
                && ownerCount + requested <= OWNER_CAP;
    }

    /**
     * room only counts; the caller must still call track for each tornado it spawns, or later
     * checks will not see it.
     */
    public static boolean room(ServerLevel level, LivingEntity owner, int requested) {
        Set<WindTornado> live = LIVE.computeIfAbsent(level,
                ignored -> Collections.newSetFromMap(new WeakHashMap<>()));
        live.removeIf(WindTornado::m_213877_);
        int ownerCount = 0;
        for (WindTornado tornado : live) {
            // Owners are compared by reference to the tornado's m_19749_ value.
            if (tornado.m_19749_() == owner) ownerCount++;
        }
        return admits(live.size(), ownerCount, requested);
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        // Dragon wind moves run only when the mob's level has f_46443_ set to false.
        if (event.getEntity() instanceof Mob mob && dragon(mob)
                && !mob.m_9236_().f_46443_) {
            WindMoves1970.npc(mob);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LIVE.remove(level);
        }
    }
}
