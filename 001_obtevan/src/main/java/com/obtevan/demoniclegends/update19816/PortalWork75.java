/*
 * Removes blocks under a portal origin a few at a time, resuming from an integer cursor that the
 * caller stores and passes back. Each call checks the level, the config and the mob griefing
 * event, runs only on a staggered fourth tick, then walks indices until it hits the per-call scan
 * or edit limit, the per-server Quota or the CombatWork budget. Quota is shared through a weak map
 * keyed by server and resets whenever the server tick changes.
 */
package com.obtevan.demoniclegends.update19816;

import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.TerrainEdits;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Server-side limits for portal block damage.  Work resumes from a
 * cursor every fourth tick: at most 64 scans and 8 real block edits per
 * call, and at most 12 edits per server tick shared by every portal.
 */
public final class PortalWork75 {

    private PortalWork75() {}

    /** Cursor range: two 25×25 layers below the origin, clipped to a radius-12 disc. */
    public static final int TOTAL = 1_250;
    public static final int SCANS = 64;
    public static final int EDITS = 8;
    public static final int GLOBAL_EDITS = 12;

    /**
     * The map is weak so that a stopped server's Quota does not keep that server reachable.
     */
    private static final Map<MinecraftServer, Quota> QUOTAS = new WeakHashMap<>();

    public static final class Quota {
        /**
         * Long.MIN_VALUE never matches a real tick, so the first room() call resets the count.
         */
        private long tick = Long.MIN_VALUE;
        private int used;

        public boolean room(long gameTick) {
            if (tick != gameTick) {
                tick = gameTick;
                used = 0;
            }
            return used < GLOBAL_EDITS;
        }

        public void edited() {
            used++;
        }

        public int used() {
            return used;
        }
    }

    public static int carve(Mob owner, Vec3 origin, int cursor) {
        return carve((LivingEntity) owner, origin, cursor);
    }

    public static int carve(LivingEntity owner, Vec3 origin, int cursor) {
        // Returning TOTAL tells the caller that the work is finished, and the same value is
        // returned when removal is not allowed at all.
        if (cursor >= TOTAL) {
            return TOTAL;
        }
        if (!(owner.m_9236_() instanceof ServerLevel level)
                || !LegendsConfig.BLAST_BLOCKS.get()
                || !ForgeEventFactory.getMobGriefingEvent(level, owner)) {
            return TOTAL;
        }
        // Adding the entity id spreads different owners across the four tick phases; the cursor
        // comes back unchanged on the other three.
        if ((level.m_46467_() + owner.m_19879_()) % 4L != 0L) {
            return cursor;
        }
        Quota quota = QUOTAS.computeIfAbsent(level.m_7654_(), s -> new Quota());
        long gameTick = level.m_7654_().m_129921_();
        CombatWork.Budget budget = CombatWork.budget(level);
        BlockPos center = BlockPos.m_274446_(origin);
        int scans = 0;
        int removed = 0;
        // scans++ counts every index visited, including skipped ones, so the disc corners also use
        // up the 64-scan limit.
        while (cursor < TOTAL && scans++ < SCANS
                && removed < EDITS && quota.room(gameTick) && budget.scan()) {
            int index = cursor;
            // Index 0 maps to (-12, -1, -12) and index 625 starts the second layer at dy -2.
            int dx = index % 25 - 12;
            int dz = index / 25 % 25 - 12;
            int dy = -1 - index / 625;
            if (dx * dx + dz * dz > 144) {
                cursor++;
                continue;
            }
            BlockPos target = center.m_7918_(dx, dy, dz);
            if (!level.m_46805_(target)) {
                cursor++;
                continue;
            }
            int done = TerrainEdits.remove(level, owner, target,
                    level.m_8055_(target), Float.MAX_VALUE);
            // A negative result stops without advancing, so the same block is tried again on the
            // next call.
            if (done < 0) {
                break;
            }
            cursor++;
            // Only a positive result counts toward EDITS and the shared quota; a result of 0
            // advances at no cost.
            if (done > 0) {
                removed++;
                quota.edited();
            }
        }
        if (removed > 0) {
            var tag = owner.getPersistentData();
            tag.m_128405_("NightmareBlocksDestroyed",
                    tag.m_128451_("NightmareBlocksDestroyed") + removed);
        }
        return cursor;
    }
}
