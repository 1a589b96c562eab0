/*
 * Repairs the buildings of the "elbaf" site chunk by chunk as chunks load. A loaded chunk inside a
 * 70 by 50 chunk area measured from the site origin is queued in JOBS. The end-of-tick handler
 * works through the queue within a time and count budget. For each chunk it opens the "after" and
 * "before" patch blueprints, builds a repair cursor and steps it until finished. When a chunk is
 * done, its key enters DONE, the save handler writes the MARK flag into the chunk data, and the
 * load handler restores the key from that flag. All state is static and is cleared when the server
 * stops.
 */
package com.obtevan.demoniclegends.update19826;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19822.CastlePatch81;
import com.obtevan.demoniclegends.update19824.StructureSafety83;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ElbaphRepair85 {
    private ElbaphRepair85() {
    }

    /**
     * Written as 1 into saved chunk data once a chunk is repaired, so after a restart the load
     * handler puts it back in DONE and the chunk is not queued again.
     */
    private static final String MARK = "NewEraBuildings19826";
    /**
     * Read and written by the chunk data handlers as well as the tick, so it uses a concurrent
     * set; FAILED and JOBS are only changed from tasks run on the server executor or from the
     * tick.
     */
    private static final Set<String> DONE = ConcurrentHashMap.newKeySet();
    /**
     * Never saved and emptied on stop, so a failed chunk is queued again after a restart if it was
     * not marked done.
     */
    private static final Set<String> FAILED = new HashSet<>();
    /**
     * Insertion order makes the tick visit the oldest queued chunks first, and putIfAbsent keeps
     * the first job, with its cursor, for a key.
     */
    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    private static final class Job {
        final ServerLevel level;
        /**
         * Held weakly so a queued chunk that the game drops can be collected; the tick then finds
         * null and discards the job.
         */
        final WeakReference<LevelChunk> chunk;
        /**
         * Null until the tick first handles the job; it then keeps the repair position so the work
         * can resume over many ticks.
         */
        Blueprint76.Repair cursor;

        Job(ServerLevel level, LevelChunk chunk) {
            this.level = level;
            this.chunk = new WeakReference<>(chunk);
        }
    }

    private static String key(ServerLevel level, ChunkAccess chunk) {
        return level.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_();
    }

    /**
     * Copies the elbaf site's name, dimension, origin, sea and a* values, but uses its own id, a
     * patch path built from the stage ("after" gives structures/elbaf_buildings_after85.nepatch),
     * and the fixed 1120, 287, 800; 1120/16 = 70 and 800/16 = 50 match the chunk bounds checked in
     * loaded.
     */
    private static WorldAtlas76.Site patch(String stage) {
        WorldAtlas76.Site site = WorldAtlas76.site("elbaf");
        return new WorldAtlas76.Site("elbaf_repair85", site.name(), site.dimension(),
                "structures/elbaf_buildings_" + stage + "85.nepatch", site.x(), site.y(), site.z(),
                1120, 287, 800, site.sea(), site.ax(), site.ay(), site.az());
    }

    @SubscribeEvent
    public static void read(ChunkDataEvent.Load load) {
        // Only an exact stored value of 1 counts as repaired.
        if (load.getLevel() instanceof ServerLevel level && load.getData().m_128451_(MARK) == 1)
            DONE.add(key(level, load.getChunk()));
    }

    @SubscribeEvent
    public static void save(ChunkDataEvent.Save save) {
        if (save.getLevel() instanceof ServerLevel level && DONE.contains(key(level, save.getChunk())))
            save.getData().m_128405_(MARK, 1);
    }

    @SubscribeEvent
    public static void loaded(ChunkEvent.Load load) {
        if (!(load.getLevel() instanceof ServerLevel level) || !(load.getChunk() instanceof LevelChunk chunk)
                || !WorldAtlas76.onePiece(level))
            return;
        WorldAtlas76.Site site = WorldAtlas76.site("elbaf");
        // Block offset from the site origin shifted right by 4, which is floor division by 16:
        // with site.x 1000, chunk x 70 gives (1120-1000)>>4 = 7, and chunk x 62 gives
        // (992-1000)>>4 = -1, which is rejected.
        int rx = (chunk.m_7697_().f_45578_ * 16 - site.x()) >> 4;
        int rz = (chunk.m_7697_().f_45579_ * 16 - site.z()) >> 4;
        if (rx < 0 || rx >= 70 || rz < 0 || rz >= 50) return;
        // Queueing runs as a task on the server executor, so the plain map and set are only
        // changed there, and DONE and FAILED are checked again at that time.
        level.m_7654_().execute(() -> {
            String key = key(level, chunk);
            if (DONE.contains(key) || FAILED.contains(key)) return;
            JOBS.putIfAbsent(key, new Job(level, chunk));
        });
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        // Work is limited to a 2 ms budget and at most 16 jobs per tick.
        long deadline = System.nanoTime() + 2_000_000L;
        int visited = 0;
        Iterator<Map.Entry<String, Job>> iterator = JOBS.entrySet().iterator();
        // visited counts every job looked at, including ones skipped as not ready, so at most 16
        // entries are examined per tick.
        while (iterator.hasNext() && visited++ < 16 && System.nanoTime() < deadline) {
            Map.Entry<String, Job> entry = iterator.next();
            Job job = entry.getValue();
            LevelChunk chunk = job.chunk.get();
            // The job is dropped if the chunk was collected, or if the chunk source (asked without
            // loading) no longer returns this same chunk object.
            if (chunk == null || job.level.m_7726_().m_62227_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_, false) != chunk) {
                iterator.remove();
                continue;
            }
            // The job stays queued until the landmark upgrade, and within the castle footprint the
            // castle patch, are ready for this chunk, so this repair always runs after them.
            if (!LandmarkUpgrade77.ready(job.level, chunk)) continue;
            if (CastlePatch81.footprint(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)
                    && !CastlePatch81.ready(job.level, chunk)) continue;
            try {
                if (job.cursor == null) {
                    WorldAtlas76.Site site = patch("after");
                    Blueprint76 target = StructureSafety83.open(site);
                    if (target == null) {
                        FAILED.add(entry.getKey());
                        iterator.remove();
                        continue;
                    }
                    int rx = (chunk.m_7697_().f_45578_ * 16 - site.x()) >> 4;
                    int rz = (chunk.m_7697_().f_45579_ * 16 - site.z()) >> 4;
                    // A chunk outside the target blueprint needs no work, so it is marked done and
                    // its flag is saved.
                    if (!target.contains(rx, rz)) {
                        DONE.add(entry.getKey());
                        iterator.remove();
                        continue;
                    }
                    Blueprint76 damaged = StructureSafety83.open(patch("before"));
                    if (damaged == null) {
                        FAILED.add(entry.getKey());
                        iterator.remove();
                        continue;
                    }
                    job.cursor = target.repair(damaged, site, rx, rz);
                }
                boolean done = false;
                // Steps 1024 at a time until the cursor reports completion or the deadline passes,
                // so a large chunk can be spread over several ticks.
                while (System.nanoTime() < deadline && !(done = job.cursor.step(chunk, 1024))) {
                }
                if (done) {
                    DONE.add(entry.getKey());
                    // The chunk is flagged as unsaved so the changed blocks and MARK get written.
                    // It is then resent to players within view distance plus one chunk: with view
                    // distance 10, a player in chunk x 10 receives chunk 21 because |10-21| = 11 ≤
                    // 11.
                    chunk.m_8092_(true);
                    for (ServerPlayer player : job.level.m_6907_())
                        if (Math.abs((player.m_20183_().m_123341_() >> 4) - chunk.m_7697_().f_45578_)
                                <= job.level.m_7654_().m_6846_().m_11312_() + 1
                                && Math.abs((player.m_20183_().m_123343_() >> 4) - chunk.m_7697_().f_45579_)
                                <= job.level.m_7654_().m_6846_().m_11312_() + 1)
                            player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk,
                                    job.level.m_7726_().m_7827_(), null, null));
                    iterator.remove();
                    continue;
                }
            } catch (IOException | RuntimeException e) {
                FAILED.add(entry.getKey());
                StructureSafety83.failed("repair buildings", "structures/elbaf_buildings_after85.nepatch", e);
                // The chunk is flagged as unsaved even on failure, so blocks already changed by
                // earlier steps are still written.
                chunk.m_8092_(true);
                iterator.remove();
                continue;
            }
            // Reached only when the deadline stopped the stepping before the job finished, so the
            // tick ends and the job keeps its cursor for the next tick.
            break;
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clears all state so the next server start begins empty; DONE is rebuilt from chunk flags
        // as chunks load.
        JOBS.clear();
        DONE.clear();
        FAILED.clear();
    }
}
