/*
 * Limits how many entities of each supported type may exist in the world, using the per-world
 * records and counts kept by SpawnData19521. The join handler runs first among listeners and
 * cancels a new, untracked entity when its type's rule is disabled or a positive cap cannot be
 * confirmed against a finished census. Otherwise it records the entity and queues fresh spawns in
 * PENDING. On each server tick the handler drives SpawnData19521's census and drops queued
 * entities that no longer exist. Only removals whose reason passes m_146965_ release a tracked
 * slot, and shutdown stops the census and empties the static queue.
 */
package com.obtevan.demoniclegends.update19521;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.update19814.SpawnPolicy73;
import com.obtevan.demoniclegends.update19817.Elders76;
import com.obtevan.demoniclegends.update19828.EggSpawns87;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SpawnControl19521 {
    /**
     * Holding the entity weakly lets a queued entity that was removed be garbage collected, and
     * tick is the game time of the entity's own level when the recheck is due.
     */
    private record Pending(WeakReference<Entity> entity, long tick) {}
    /**
     * Insertion order lets tick scan the oldest spawns first, and a repeated spawn of the same
     * UUID replaces its earlier entry.
     */
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();
    /**
     * The lookup runs once per entity class: it takes the first public no-argument method named
     * avatar, then isAvatar, that returns primitive boolean, and otherwise caches an empty result.
     */
    private static final ClassValue<Optional<Method>> AVATAR = new ClassValue<>() {
        protected Optional<Method> computeValue(Class<?> type) {
            for (String name : new String[]{"avatar", "isAvatar"}) {
                try {
                    Method method = type.getMethod(name);
                    if (method.getReturnType() == boolean.class) return Optional.of(method);
                } catch (ReflectiveOperationException | LinkageError ignored) {}
            }
            return Optional.empty();
        }
    };

    /**
     * The CthulhuController19518 check comes first, then the cached reflective method. A failed
     * invocation or a null result counts as false.
     */
    public static boolean avatar(Entity entity) {
        if (CthulhuController19518.avatar(entity)) return true;
        Optional<Method> method = AVATAR.get(entity.getClass());
        if (method.isPresent()) {
            try { return Boolean.TRUE.equals(method.get().invoke(entity)); }
            catch (ReflectiveOperationException | LinkageError ignored) { return false; }
        }
        return false;
    }

    /**
     * Checks a spawn ahead of time with the same rule data the join handler uses, but allows
     * unsupported types, avatars, entities already tracked under the same type and the case with
     * no overworld loaded. For example, an enabled rule with maximum -1 is allowed, while a
     * positive maximum is allowed only after the census has completed and the rule admits the
     * current count.
     */
    public static boolean admitsFresh(ServerLevel level, Entity entity) {
        if (!SpawnPolicy73.admits(level, entity)) return false;
        String type = CrewLimits19521.id(entity);
        if (EggSpawns87.manual(entity)) return true;
        return !Rules19521.supported(type) || avatar(entity) || level.m_7654_().m_129783_() == null || type.equals(SpawnData19521.get(level.m_7654_()).entities.get(entity.m_20148_().toString()))
            || SpawnData19521.get(level.m_7654_()).rule(type).enabled()
                && (SpawnData19521.get(level.m_7654_()).rule(type).maximum() < 0
                    || SpawnData19521.get(level.m_7654_()).complete && SpawnData19521.get(level.m_7654_()).rule(type).admits(SpawnData19521.get(level.m_7654_()).count(type)));
    }

    /**
     * Highest priority lets the cancel take effect before lower-priority listeners act on the
     * join.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        // Replacement entities skip every check, even if another listener already cancelled the
        // event.
        if (Elders76.replacement(event.getEntity())) return;
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        String type = CrewLimits19521.id(entity);
        if (!Rules19521.supported(type) || avatar(entity)) return;
        SpawnData19521 data = SpawnData19521.get(level.m_7654_());
        String uuid = entity.m_20148_().toString();
        Rules19521.SpawnRule rule = data.rule(type);
        // A slot is already owned if the entity came from disk or its UUID is already tracked
        // under this same type, so chunk reloads never hit the cap.
        boolean known = event.loadedFromDisk() || type.equals(data.entities.get(uuid));
        // Manual egg spawns bypass the cap. A positive maximum blocks every fresh spawn until the
        // census completes, because counts are still partial before that. A maximum of -1 only
        // needs the rule to be enabled.
        if (!known && !EggSpawns87.manual(entity) && (!rule.enabled() || rule.maximum() > 0 && (!data.complete || !rule.admits(data.count(type))))) {
            event.setCanceled(true);
            return;
        }
        // The entity is stored for both fresh and known joins, which also rebuilds its count entry
        // after a reload.
        data.remember(uuid, type);
        if (entity instanceof LivingEntity living) {
            // Health is set to the m_21233_ value only for fresh spawns, so a reloaded entity
            // keeps its saved health.
            if (Runtime19521.health(living) && !known) living.m_21153_(living.m_21233_());
            Runtime19521.enel(living);
        }
        // Fresh spawns are re-checked a couple of ticks later in case they never really stayed in the world
        if (!known) PENDING.put(entity.m_20148_(), new Pending(new WeakReference<>(entity), level.m_46467_() + 2L));
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !Rules19521.supported(CrewLimits19521.id(event.getEntity()))) return;
        Entity.RemovalReason reason = event.getEntity().m_146911_();
        // Unloads whose reason fails m_146965_ keep the UUID tracked, so the entity still holds
        // its slot while its chunk is unloaded.
        if (reason != null && reason.m_146965_()) {
            SpawnData19521.get(level.m_7654_()).forget(event.getEntity().m_20148_().toString());
            PENDING.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent public static void start(ServerStartedEvent event) { SpawnData19521.get(event.getServer()).start(event.getServer()); }
    /**
     * PENDING is static and outlives the server object, so it is cleared here to keep entries from
     * leaking into the next server started in the same process.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent event) { SpawnData19521.get(event.getServer()).stop(); PENDING.clear(); }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        SpawnData19521 data = SpawnData19521.get(server);
        data.tick(server);
        // Due times are compared against the overworld's game time.
        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, Pending>> iterator = PENDING.entrySet().iterator();
        // The budget also counts entries that are not yet due, so each tick examines at most 64
        // entries.
        int budget = 64;
        while (iterator.hasNext() && budget-- > 0) {
            Map.Entry<UUID, Pending> entry = iterator.next();
            if (now < entry.getValue().tick) continue;
            // If the entity was collected or can no longer be found by UUID, its slot is released.
            // Every due entry is dropped either way.
            if (entry.getValue().entity.get() == null || CrewLimits19521.find(server, entry.getKey().toString()) == null) data.forget(entry.getKey().toString());
            iterator.remove();
        }
    }

    private SpawnControl19521() {}
}
