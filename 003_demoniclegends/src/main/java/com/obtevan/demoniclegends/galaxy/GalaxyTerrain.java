/*
 * Spawns a galaxy impact's main blast at once and queues two smaller follow-up blasts that a
 * server tick handler fires a few ticks later. `impact` runs the first explosion and pushes two
 * `Pulse` entries, placed 24 blocks ahead of and behind the owner's facing. The shared static
 * queue holds them until `tick` finds them due. Each blast adds its destroyed-block count to a
 * running total stored on the wave entity. `stop` empties the queue when the server stops.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.ImpactExplosion;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Schedules delayed follow-up explosions after a galaxy impact. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GalaxyTerrain {
    /**
     * One queued blast: the owner is kept as a UUID so it can be looked up again when it fires,
     * and due is a game time in ticks.
     */
    private record Pulse(ServerLevel level, UUID owner, Entity wave, Vec3 center, long due) {}
    private static final ArrayDeque<Pulse> PENDING = new ArrayDeque<>();
    public static final String BLOCKS = "NewEraGalaxyTerrainBlocks189";
    public static void impact(ServerLevel level, LivingEntity owner, Entity wave, Vec3 center) {
        explode(level, owner, wave, center, 64F, 96F);
        // New pulses are refused once more than 14 are waiting, but the main blast above still
        // goes off.
        if (PENDING.size() > 14) return;
        // The offset follows the owner's yaw at 24 blocks: yaw 0 gives dx = 24, dz = 0, so the
        // pulses land 24 blocks along +x and -x, 0.7 below the impact centre.
        double yaw = Math.toRadians(owner.m_146908_()); double dx = Math.cos(yaw) * 24D, dz = Math.sin(yaw) * 24D; long now = level.m_46467_();
        PENDING.addLast(new Pulse(level, owner.m_20148_(), wave, center.m_82520_(dx, -0.7D, dz), now + 3L));
        PENDING.addLast(new Pulse(level, owner.m_20148_(), wave, center.m_82520_(-dx, -0.7D, -dz), now + 7L));
    }
    private static void explode(ServerLevel level, LivingEntity owner, Entity wave, Vec3 center, float s, float r) {
        if (!level.m_46805_(BlockPos.m_274446_(center))) return;
        ImpactExplosion.detonateCharged(level, owner, null, center, s, r, true, null);
        // The running total relies on ImpactExplosion.lastBlocks having been set by the
        // detonateCharged call just before, so these two steps must stay in this order.
        CompoundTag tag = wave.getPersistentData(); tag.m_128405_(BLOCKS, tag.m_128451_(BLOCKS) + ImpactExplosion.lastBlocks);
    }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return; int done = 0;
        for (Iterator<Pulse> it = PENDING.iterator(); it.hasNext(); ) {
            Pulse p = it.next(); long now = p.level.m_46467_();
            if (now < p.due) continue;
            // Pulses more than 12 ticks late are dropped; at most two fire per tick.
            if (now > p.due + 12L || done >= 2) { if (now > p.due + 12L) it.remove(); continue; }
            // A due pulse leaves the queue even when its owner can no longer be found or is dead;
            // in that case it never explodes.
            it.remove(); if (p.level.m_8791_(p.owner) instanceof LivingEntity owner && owner.m_6084_()) {
                explode(p.level, owner, p.wave, p.center, 48F, 64F); done++;
            }
        }
    }
    /**
     * The queue holds ServerLevel references, so clearing it here stops stale levels from being
     * used by a later server.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { PENDING.clear(); }
    private GalaxyTerrain() {}
}
