/*
 * Gives living entities that pass the five check a moving zone, and makes other grounded entities
 * inside any live zone bounce and take no fall damage. Each server tick, tick adds or refreshes
 * the zone of a qualifying entity in a per-level map keyed by UUID, or drops it once the entity
 * stops qualifying. The same handler then tests the ticking entity against every zone through
 * area, which also prunes dead zones; fall reads the same zones. Zones are also removed when their
 * owner leaves the level, by sweep at the end of each server tick, and all at once when the server
 * stops.
 */
package com.obtevan.demoniclegends.update19823;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RubberFloor82 {
    /**
     * Horizontal radius of a zone; the vertical reach is this plus 2, so a zone is a cylinder 60
     * wide and 64 tall centred on its owner.
     */
    public static final double RADIUS = 30.0D;
    /**
     * Most zones kept per level; once 32 exist, a newly qualifying entity gets none until one is
     * removed.
     */
    private static final int AREA_CAP = 32;
    /**
     * Levels are held weakly so an unloaded level's entry can be collected; each inner
     * LinkedHashMap maps an owner UUID to its zone.
     */
    private static final Map<ServerLevel, Map<UUID, Area>> AREAS = new WeakHashMap<>();

    private static boolean five(LivingEntity entity) {
        return entity.m_6084_() && !entity.m_5833_() && StandaloneGears.five(entity) && !SeaWeakness.blocked(entity);
    }

    /**
     * Example: dx 20 and dz 20 give 800, within 900, so with dy 31 (at most 32) the point is
     * inside; dx 25 and dz 20 give 1025, outside.
     */
    public static boolean contains(double dx, double dy, double dz) {
        return dx * dx + dz * dz <= RADIUS * RADIUS && Math.abs(dy) <= RADIUS + 2.0D;
    }

    /**
     * Downward speed becomes an upward speed of 0.8 times its size, clamped to 0.62..1.15: -0.5
     * gives 0.4, raised to 0.62; -1.0 gives 0.8; -2.0 gives 1.6, cut to 1.15; any upward speed
     * gives 0, raised to 0.62.
     */
    public static double impulse(double fallSpeed) {
        return Math.max(0.62D, Math.min(1.15D, Math.abs(Math.min(0.0D, fallSpeed)) * 0.80D));
    }

    /**
     * Held while the captor key exists and the lease tick is not earlier than the level's current
     * tick; held entities are neither bounced nor spared fall damage.
     */
    private static boolean held(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128403_("GiantSlamCaptor166") && tag.m_128454_("GiantSlamLease166") >= entity.m_9236_().m_46467_();
    }

    /**
     * Prunes while searching: a zone is removed when its owner was collected, is in another level,
     * fails m_6084_, or was not refreshed for more than 2 ticks.
     */
    public static boolean area(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
        Map<UUID, Area> areas = AREAS.get(level);
        if (areas == null) return false;
        Vec3 p = entity.m_20182_();
        for (Iterator<Area> it = areas.values().iterator(); it.hasNext();) {
            Area area = it.next();
            LivingEntity owner = area.owner.get();
            if (owner == null || owner.m_9236_() != level || !owner.m_6084_() || level.m_46467_() - area.seen > 2L) {
                it.remove();
                continue;
            }
            // An owner lies inside its own zone, so it passes this test too.
            if (contains(p.f_82479_ - area.x, p.f_82480_ - area.y, p.f_82481_ - area.z)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_()) return;
        Map<UUID, Area> areas = AREAS.get(level);
        // The level's map is created on the first qualifying entity; an entity that stops
        // qualifying loses its zone in the else branch.
        if (five(entity)) {
            if (areas == null) {
                areas = new LinkedHashMap<>();
                AREAS.put(level, areas);
            }
            Area area = areas.get(entity.m_20148_());
            // An existing zone is always refreshed, but a new one is added only while below the
            // cap.
            if (area == null && areas.size() < AREA_CAP) {
                area = new Area(entity);
                areas.put(entity.m_20148_(), area);
            }
            // Stores the owner's position and the current tick; area and sweep treat zones more
            // than 2 ticks old as dead.
            if (area != null) area.update(entity, level.m_46467_());
        } else if (areas != null) {
            areas.remove(entity.m_20148_());
        }
        // Only entities passing m_20096_ and failing the other checks go on; mobs for which
        // m_21525_ is true are skipped.
        if (!entity.m_20096_() || entity.m_20068_() || entity.m_20159_() || entity.m_5833_() || entity.m_20142_() || entity instanceof Mob mob && mob.m_21525_()) return;
        if (held(entity) || !area(entity)) return;
        CompoundTag tag = entity.getPersistentData();
        long now = level.m_46467_();
        // Per-entity cooldown in persistent data: after a bounce at tick 100, the next is allowed
        // from tick 108.
        if (now < tag.m_128454_("RubberBounceReady19823")) return;
        Vec3 velocity = entity.m_20184_();
        // Entities already moving up faster than 0.1 are left alone.
        if (velocity.f_82480_ > 0.1D) return;
        tag.m_128356_("RubberBounceReady19823", now + 8L);
        // Only vertical speed is replaced; horizontal speed is kept.
        entity.m_20256_(new Vec3(velocity.f_82479_, impulse(velocity.f_82480_), velocity.f_82481_));
        entity.f_19789_ = 0.0F;
        entity.f_19864_ = true;
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // A zero multiplier removes fall damage inside a zone, except for held entities or when
        // m_20142_ holds.
        if (!entity.m_20142_() && !held(entity) && area(entity)) event.setDamageMultiplier(0.0F);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            var areas = AREAS.get(level);
            // Drops only the zone owned by the leaving entity, if it has one.
            if (areas != null) areas.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void sweep(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (var areas : AREAS.values()) {
            // Same staleness rule as area, applied to every level, so zones are pruned even when
            // nothing tests against them.
            areas.values().removeIf(area -> {
                LivingEntity owner = area.owner.get();
                return owner == null || !owner.m_6084_() || owner.m_9236_().m_46467_() - area.seen > 2L;
            });
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        AREAS.clear();
    }

    private RubberFloor82() {}

    /**
     * Last known position of an owner and the tick of its last refresh; the owner is held weakly
     * so a zone never keeps its entity in memory.
     */
    private static final class Area {
        final WeakReference<LivingEntity> owner;
        long seen;
        double x;
        double y;
        double z;
        Area(LivingEntity owner) { this.owner = new WeakReference<>(owner); }
        void update(LivingEntity entity, long tick) { seen = tick; x = entity.m_20185_(); y = entity.m_20186_(); z = entity.m_20189_(); }
    }
}
