/*
 * Repairs water in loaded overworld chunks when the atlas reports a single-piece world, and also
 * flood-fills newly generated chunks. Chunk load events queue the chunk and its four neighbours as
 * Work entries. At the end of each server tick a few entries advance within an operation budget
 * and a time limit: first any sparse before/after blueprint repairs for the chunk's sites are
 * stepped, then a Flood106.Job runs over a View of the chunk. Finished chunks go into DONE, which
 * save and read carry in chunk data under STAMP; OLD likewise records that the sparse stage has
 * run. Server stop clears all shared state.
 */
package com.obtevan.demoniclegends.update19846;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19856.RepairDelta116;
import com.obtevan.demoniclegends.update19858.Dawn118;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class OceanRepair106 {

    /**
     * Chunk data holds 1 under this key once a chunk's repair has finished; any other value reads
     * as not done.
     */
    public static final String STAMP = "NewEraOcean19846";
    /**
     * Bound on the queue; when it is full, the entry inserted earliest is evicted.
     */
    private static final int MAX_JOBS = 1024;
    private static final int ACTIVE_PER_TICK = 8;
    private static final int OPS = 4096;
    private static final Set<String> DONE = ConcurrentHashMap.newKeySet();
    private static final Set<String> OLD = ConcurrentHashMap.newKeySet();
    /**
     * Insertion order makes eviction and tick processing start from the oldest job. This is not a
     * concurrent map, and load defers its changes into a task passed to execute.
     */
    private static final LinkedHashMap<String, Work> JOBS = new LinkedHashMap<>();
    private static Map<String, JsonObject> repairs;

    /**
     * Per-chunk progress: site indexes the next atlas site for the sparse stage, repair holds an
     * unfinished blueprint repair for that site, and flood is created only after every site has
     * been passed. The chunk is held weakly, so a queued job does not keep an unloaded chunk
     * alive.
     */
    private static final class Work {
        final ServerLevel level;
        final WeakReference<LevelChunk> chunk;
        final List<WorldAtlas76.Site> sites;
        int site;
        int changed;
        Blueprint76.Repair repair;
        Flood106.Job flood;

        Work(ServerLevel level, LevelChunk chunk, List<WorldAtlas76.Site> sites) {
            this.level = level;
            this.chunk = new WeakReference<>(chunk);
            this.sites = sites;
        }
    }

    private static String key(ServerLevel level, ChunkAccess chunk) {
        // Combines the level's dimension identifier with the chunk position value, so the same
        // chunk coordinates in different levels get different keys.
        return level.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_();
    }

    private static boolean enabled(ServerLevel level) {
        return level.m_46472_().m_135782_().toString().equals("minecraft:overworld")
                && WorldAtlas76.onePiece(level);
    }

    public static void read(ChunkDataEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            String id = key(level, event.getChunk());
            // When a flag is absent, this chunk is removed from the matching set, so state left
            // over from an earlier load of the same chunk does not linger.
            if (event.getData().m_128451_(STAMP) == 1) DONE.add(id); else DONE.remove(id);
            if (event.getData().m_128471_("NewEraOcean19831")) OLD.add(id); else OLD.remove(id);
        }
        Dawn118.read(event);
    }

    public static void save(ChunkDataEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel level) {
            String id = key(level, event.getChunk());
            // Removing the key when the chunk is not done keeps a cleared stamp from surviving in
            // saved data; the legacy flag is only ever added, never removed.
            if (DONE.contains(id)) event.getData().m_128405_(STAMP, 1); else event.getData().m_128473_(STAMP);
            if (OLD.contains(id)) event.getData().m_128379_("NewEraOcean19831", true);
        }
        Dawn118.save(event);
    }

    private static void queue(ServerLevel level, LevelChunk chunk, boolean reconcile) {
        if (chunk == null || !enabled(level)) return;
        String id = key(level, chunk);
        // With reconcile, a chunk already marked done loses its mark and is queued again.
        if (reconcile && DONE.remove(id)) chunk.m_8092_(true);
        if (DONE.contains(id)) return;
        Work current = JOBS.get(id);
        if (current != null) {
            // A job for the same chunk object is kept as it is; a different object under the same
            // key is a reloaded chunk, so its stale job is replaced.
            if (current.chunk.get() == chunk) return;
            JOBS.remove(id, current);
        }
        if (JOBS.size() >= MAX_JOBS) JOBS.remove(JOBS.keySet().iterator().next());
        // Sites come from the atlas lookup at the chunk's coordinates and stay fixed for the life
        // of the job.
        JOBS.put(id, new Work(level, chunk,
                WorldAtlas76.at(level, chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)));
    }

    public static void load(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk) || !enabled(level)) {
            Dawn118.load(event);
            return;
        }
        // Neighbours are queued too because their water can border this chunk; queue ignores a
        // neighbour lookup that returns null.
        level.m_7654_().execute(() -> {
            // Queue this chunk and its four neighbours.
            try {
                queue(level, chunk, false);
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                    queue(level, level.m_7726_().m_7131_(chunk.m_7697_().f_45578_ + d[0],
                            chunk.m_7697_().f_45579_ + d[1]), false);
            } catch (RuntimeException exception) {
                StructureSafety83.failed("queue water repair", chunk.m_7697_().toString(), exception);
            }
        });
        Dawn118.load(event);
    }

    /**
     * Loads repairs.json once, keyed by each entry's site string. A failed read is remembered as
     * an empty map, so it is not retried until stopped sets the field back to null.
     */
    private static Map<String, JsonObject> repairs() {
        if (repairs != null) return repairs;
        try (InputStream in = OceanRepair106.class
                .getResourceAsStream("/data/demoniclegends_voyages/ocean90/repairs.json")) {
            if (in == null) throw new IOException("Missing repair index");
            var array = JsonParser.parseReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8)).getAsJsonArray();
            HashMap<String, JsonObject> map = new HashMap<>();
            for (var e : array) {
                JsonObject o = e.getAsJsonObject();
                map.put(o.get("site").getAsString(), o);
            }
            repairs = Map.copyOf(map);
        } catch (IOException | RuntimeException exception) {
            repairs = Map.of();
            StructureSafety83.failed("read repair index", "ocean90/repairs.json", exception);
        }
        return repairs;
    }

    /**
     * Copies the site unchanged except for its file, which points at the given blueprint under
     * ocean90/.
     */
    private static WorldAtlas76.Site plan(WorldAtlas76.Site base, String file) {
        return new WorldAtlas76.Site(base.id(), base.name(), base.dimension(), "ocean90/" + file,
                base.x(), base.y(), base.z(), base.width(), base.height(), base.depth(),
                base.sea(), base.ax(), base.ay(), base.az());
    }

    /**
     * Advances the sparse repair stage by at most one unit per call. It returns true only when
     * every site has been passed; at that point the chunk is recorded in OLD and skips this stage
     * from then on, including after a reload. Sites that have no repair entry, lie outside the
     * chunk's reach or fail to load are skipped one per call.
     */
    private static boolean legacy(Work work, LevelChunk chunk) {
        if (OLD.contains(key(work.level, chunk))) return true;
        if (work.site >= work.sites.size()) {
            OLD.add(key(work.level, chunk));
            return true;
        }
        WorldAtlas76.Site site = work.sites.get(work.site);
        JsonObject repair = repairs().get(site.id());
        // rx and rz are the chunk's 16-block cell within the site: chunk x 10 starts at block 160,
        // and with site x 128 the offset of 32 gives rx 2. An offset to the left of the site
        // shifts to a negative value and is skipped.
        int local = chunk.m_7697_().f_45578_ * 16 - site.x();
        int rx = local >> 4;
        int rz = (chunk.m_7697_().f_45579_ * 16 - site.z()) >> 4;
        if (repair == null || rx < 0 || rz < 0 || rx * 16 >= site.width()
                || rz * 16 >= site.depth()) {
            work.site++;
            return false;
        }
        try {
            if (work.repair == null) {
                Blueprint76 before = StructureSafety83.open(plan(site, repair.get("before").getAsString()));
                Blueprint76 after = StructureSafety83.open(plan(site, repair.get("after").getAsString()));
                if (before == null || after == null || !before.contains(rx, rz)) {
                    work.site++;
                    return false;
                }
                // The repair is built once per site and kept in work.repair, so later calls resume
                // it instead of rebuilding it.
                work.repair = after.repair(before, site, rx, rz);
            }
            int old = work.repair.newEraChanges19831;
            // Each call steps the repair with a limit of 256 and adds only the growth of its
            // change counter, so work.changed counts each change once across calls.
            boolean done = work.repair.step(chunk, 256);
            work.changed += work.repair.newEraChanges19831 - old;
            if (done) {
                work.repair = null;
                work.site++;
            }
        } catch (IOException | RuntimeException exception) {
            // A failure abandons this site's repair and moves on to the next site instead of
            // ending the job.
            work.repair = null;
            work.site++;
            StructureSafety83.failed("apply sparse repair", site.file(), exception);
        }
        return false;
    }

    /**
     * Flood106 Access over one chunk. With a level, it looks across chunk edges into loaded
     * neighbours; with a null level, as during generation, edge seeding relies on the sea chart
     * instead and every edge counts as missing.
     */
    private static final class View implements Flood106.Access {
        final ChunkAccess chunk;
        final ServerLevel level;
        final List<WorldAtlas76.Site> sites;
        final int bx;
        final int bz;
        final int lo;
        final int hi;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        View(ChunkAccess chunk, ServerLevel level, List<WorldAtlas76.Site> sites) {
            this.chunk = chunk;
            this.level = level;
            this.sites = sites;
            bx = chunk.m_7697_().f_45578_ * 16;
            bz = chunk.m_7697_().f_45579_ * 16;
            // The fill range starts five above m_141937_() but never below 0, and ends at the
            // lower of Dawn118.chunkSea and one below m_151558_(); if that end falls below the
            // start, the Job constructor throws.
            lo = Math.max(0, chunk.m_141937_() + 5);
            hi = Math.min(Dawn118.chunkSea(chunk), chunk.m_151558_() - 1);
        }

        @Override public int bottom() { return lo; }
        @Override public int top() { return hi; }

        // 0 = blocked, 1 = air to fill, 2 = water
        @Override public int state(int x, int y, int z) {
            // Blocks that Dawn118.above reports count as blocked before the chunk is read.
            if (Dawn118.above(bx + x, y, bz + z)) return 0;
            BlockState state = chunk.m_8055_(pos.m_122178_(bx + x, y, bz + z));
            return state.m_60795_() ? 1
                    : state.m_60734_() == Blocks.f_49990_ ? 2 : 0;
        }

        @Override public boolean surface(int x, int z) {
            return Dawn118.surface(chunk, sites, bx + x, bz + z);
        }

        private LevelChunk neighbor(int x, int z) {
            return level == null ? null : level.m_7726_().m_7131_(
                    Math.floorDiv(bx + x, 16), Math.floorDiv(bz + z, 16));
        }

        private boolean wet(int x, int y, int z) {
            LevelChunk other = neighbor(x, z);
            return other != null
                    && other.m_8055_(new BlockPos(bx + x, y, bz + z)).m_60734_() == Blocks.f_49990_;
        }

        @Override public boolean boundary(int x, int y, int z) {
            // Without a level, an edge cell seeds only if it already holds the code-2 block and
            // the chart counts its column as ocean. With a level, it seeds when the touching block
            // in the loaded neighbour holds that block; corner cells test both of their sides.
            if (level == null) return state(x, y, z) == 2
                    && OceanChart106.ocean(sites, bx + x, bz + z);
            return x == 0 && wet(-1, y, z) || x == 15 && wet(16, y, z)
                    || z == 0 && wet(x, y, -1) || z == 15 && wet(x, y, 16);
        }

        @Override public boolean missing(int x, int y, int z) {
            // Without a level every edge counts as missing, so any unreached edge air sets
            // needsBoundary.
            if (level == null) return true;
            return x == 0 && neighbor(-1, z) == null || x == 15 && neighbor(16, z) == null
                    || z == 0 && neighbor(x, -1) == null || z == 15 && neighbor(x, 16) == null;
        }

        @Override public boolean fill(int x, int y, int z) {
            pos.m_122178_(bx + x, y, bz + z);
            BlockState state = chunk.m_8055_(pos);
            // A cell that already holds the code-2 block counts as filled and, for a cell read as
            // code 1, still adds to the Job's changes.
            if (state.m_60734_() == Blocks.f_49990_) return true;
            // Anything other than air is refused, which makes the Job treat the cell as blocked.
            if (!state.m_60795_()) return false;
            RepairDelta116.set(chunk, pos, Blocks.f_49990_.m_49966_(), false);
            if (level != null) level.m_7726_().m_7827_().m_7174_(new BlockPos(bx + x, y, bz + z));
            return true;
        }

        @Override public int surfaceTop(int x, int z) {
            // Surface seeding happens at Dawn118.sea for the column, never above hi.
            return Math.min(hi, Dawn118.sea(bx + x, bz + z));
        }
    }

    public static void generated(WorldGenLevel level, ChunkAccess chunk, List<WorldAtlas76.Site> sites) {
        if (!level.m_6018_().m_46472_().m_135782_().toString().equals("minecraft:overworld")) return;
        try {
            Flood106.Job job = new Flood106.Job(new View(chunk, null, sites));
            // Runs the whole fill at once: with no deadline, each step gets 32768 operations, the
            // most cells a Job can hold, and the loop repeats until done; needsBoundary is not
            // consulted here.
            while (!job.step(32_768, Long.MAX_VALUE)) {}
        } catch (RuntimeException exception) {
            StructureSafety83.failed("fill generated ocean", chunk.m_7697_().toString(), exception);
        }
    }

    private static void packet(ServerLevel level, LevelChunk chunk) {
        // Currently a no-op.
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        // Each tick end gets 1.5 ms, 4096 operations and at most eight chunks that do work; the
        // first limit reached ends the tick.
        long deadline = System.nanoTime() + 1_500_000L;
        int budget = OPS;
        int active = 0;
        // Iterates over a copy because entries are removed and neighbours are queued during the
        // loop.
        for (Map.Entry<String, Work> entry : new ArrayList<>(JOBS.entrySet())) {
            if (budget <= 0 || active >= ACTIVE_PER_TICK || System.nanoTime() >= deadline) return;
            Work work = entry.getValue();
            LevelChunk chunk = work.chunk.get();
            // Jobs whose chunk was collected, or is no longer the instance loaded at its
            // coordinates, are dropped.
            if (chunk == null || work.level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk) {
                JOBS.remove(entry.getKey(), work);
                continue;
            }
            // Chunks waiting for landmark sites keep their job and do not count toward the eight
            // active chunks.
            boolean waitingForStructurePhase = false;
            for (WorldAtlas76.Site site : work.sites)
                if (LandmarkUpgrade77.landmark(site) && !LandmarkUpgrade77.ready(work.level, chunk))
                    waitingForStructurePhase = true;
            // Wait until landmark structures in this chunk are ready.
            if (waitingForStructurePhase) continue;
            active++;
            try {
                if (!legacy(work, chunk)) {
                    // Every sparse-stage call is charged 256 operations, matching its step size,
                    // whatever it actually did.
                    budget -= 256;
                    continue;
                }
                if (work.flood == null) work.flood = new Flood106.Job(new View(chunk, work.level, work.sites));
                int before = work.flood.operations;
                // The flood step is capped at 1024 operations and charged only for what it used.
                boolean done = work.flood.step(Math.min(1024, budget), deadline);
                budget -= work.flood.operations - before;
                if (!done) continue;
                work.changed += work.flood.changes;
                // A chunk whose edge air borders an unloaded neighbour is not marked done, so a
                // later load of that chunk or of a neighbour queues it again.
                if (!work.flood.needsBoundary) DONE.add(entry.getKey());
                chunk.m_8092_(true);
                JOBS.remove(entry.getKey(), work);
                // When water changed, loaded neighbours are queued with reconcile, which clears
                // their done marks, because new water along this edge can seed their fill through
                // boundary().
                if (work.changed > 0) {
                    packet(work.level, chunk);
                    for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                        queue(work.level, work.level.m_7726_().m_7131_(
                                chunk.m_7697_().f_45578_ + d[0], chunk.m_7697_().f_45579_ + d[1]), true);
                }
            } catch (RuntimeException exception) {
                // A failing job is dropped rather than retried.
                JOBS.remove(entry.getKey(), work);
                chunk.m_8092_(true);
                StructureSafety83.failed("repair loaded water", chunk.m_7697_().toString(), exception);
            }
        }
    }

    public static void stopped(ServerStoppedEvent event) {
        JOBS.clear();
        DONE.clear();
        OLD.clear();
        // Setting repairs to null makes the next server reread repairs.json.
        repairs = null;
        OceanChart106.clear();
        Dawn118.clear();
    }

    private OceanRepair106() {
    }

    /**
     * Queues the chunk again even if it is already marked done.
     */
    public static void force118(ServerLevel level, LevelChunk chunk) {
        queue(level, chunk, true);
    }

    /**
     * True once the chunk has finished with no missing neighbour at its edges.
     */
    public static boolean ready118(ServerLevel level, ChunkAccess chunk) {
        return DONE.contains(key(level, chunk));
    }
}
