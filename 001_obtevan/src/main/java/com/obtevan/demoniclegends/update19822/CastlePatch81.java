/*
 * Applies a castle patch structure over the elbaf site chunk by chunk, then fills barrels at
 * offsets read from a bundled index with loot tables. A chunk load inside the footprint queues a
 * Job on the server thread. At the end of each server tick up to eight jobs run within a shared
 * deadline, stepping the structure cursor, filling barrel loot, marking the chunk for saving and
 * resending it to nearby players. Finished chunks go into DONE and are saved as an NBT mark so
 * reloads skip them. Failures go into FAILED, and all state clears when the server stops.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19820.Loot79;
import com.obtevan.demoniclegends.update19820.Rules79;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19880.StructureWork152;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CastlePatch81 {
    /**
     * Saved as 1 in chunk data for patched chunks and read back on load.
     */
    private static final String MARK = "NewEraFloatingCastle19822";
    /**
     * Keys built by key for chunks that are fully patched; ready reports membership.
     */
    private static final Set<String> DONE = ConcurrentHashMap.newKeySet();
    /**
     * Keys that threw while queuing, placing or looting. They are never queued again until the
     * server stops.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    /**
     * Insertion order makes the tick loop take the oldest jobs first. It is only touched from
     * execute tasks and the server tick, both on the server thread.
     */
    private static final LinkedHashMap<String, Job> JOBS = new LinkedHashMap<>();
    /**
     * Each entry is {dx, dy, dz} from the elbaf site origin. If loading fails the array is empty
     * and loot places nothing.
     */
    private static final int[][] BARRELS = load();
    /**
     * The chunk is held weakly so an unloaded chunk can be collected. cursor stays null until the
     * structure model is ready.
     */
    private static final class Job { final ServerLevel level; final WeakReference<LevelChunk> chunk; Blueprint76.Cursor cursor; Job(ServerLevel level, WeakReference<LevelChunk> chunk) { this.level = level; this.chunk = chunk; } }

    private static int[][] load() {
        try (DataInputStream stream = new DataInputStream(Objects.requireNonNull(CastlePatch81.class.getResourceAsStream("/data/demoniclegends_voyages/onepiece/barrels81.bin")))) {
            // The stream must start with the expected header int or loading fails.
            if (stream.readInt() != 0x4E424131) throw new IOException("Barrel index");
            // A count of 1 to 64 is accepted, followed by that many triples of big-endian ints.
            int count = stream.readInt(); if (count < 1 || count > 64) throw new IOException("Barrel count");
            int[][] value = new int[count][3]; for (int[] barrel : value) for (int i = 0; i < 3; ++i) barrel[i] = stream.readInt(); return value;
        } catch (IOException | RuntimeException exception) { StructureSafety83.failed("barrel index", "onepiece/barrels81.bin", exception); return new int[0][3]; }
    }
    /**
     * Combines the dimension location with the packed chunk position, so identical chunk
     * coordinates in different dimensions never collide.
     */
    private static String key(ServerLevel level, ChunkAccess chunk) { return level.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_(); }
    public static boolean ready(ServerLevel level, ChunkAccess chunk) { return DONE.contains(key(level, chunk)); }
    /**
     * Inclusive chunk coordinates forming a 20 by 20 square: x from -956 to -937, z from 400 to
     * 419.
     */
    public static boolean footprint(int x, int z) { return x >= -956 && x <= -937 && z >= 400 && z <= 419; }
    /**
     * Copies dimension, origin, sea and the a-values from the elbaf site, with its own id, label,
     * resource path and the fixed values 1120, 156 and 800.
     */
    private static WorldAtlas76.Site patch() { var base = WorldAtlas76.site("elbaf"); return new WorldAtlas76.Site("elbaf_castle_delta81", "Elbaph castle upgrade", base.dimension(), "structures/elbaf_castle_delta81.nepatch", base.x(), base.y(), base.z(), 1120, 156, 800, base.sea(), base.ax(), base.ay(), base.az()); }

    /**
     * Restores DONE from the saved mark so chunks patched in an earlier session are not queued
     * again.
     */
    @SubscribeEvent public static void read(ChunkDataEvent.Load event) { if (event.getLevel() instanceof ServerLevel level && event.getData().m_128451_(MARK) == 1) DONE.add(key(level, event.getChunk())); }
    /**
     * Writes the mark for chunks in DONE so completion survives restarts.
     */
    @SubscribeEvent public static void save(ChunkDataEvent.Save event) { if (event.getLevel() instanceof ServerLevel level && DONE.contains(key(level, event.getChunk()))) event.getData().m_128405_(MARK, 1); }
    @SubscribeEvent public static void loaded(ChunkEvent.Load event) {
        // Skips client levels, chunks that are not LevelChunk, levels without the atlas and chunks
        // outside the footprint.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk) || !WorldAtlas76.onePiece(level) || !footprint(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)) return;
        // Deferred to the server thread so JOBS is only changed there. patch() runs first so that
        // if it throws, the key goes into FAILED instead of being queued.
        level.m_7654_().execute(() -> { String k = key(level, chunk); if (DONE.contains(k) || FAILED.contains(k) || JOBS.containsKey(k)) return; try { patch(); JOBS.put(k, new Job(level, new WeakReference<>(chunk))); } catch (RuntimeException exception) { FAILED.add(k); StructureSafety83.failed("queue castle", "structures/elbaf_castle_delta81.nepatch", exception); } });
    }
    /**
     * Fills only barrels that lie inside this chunk and still need loot.
     */
    private static void loot(ServerLevel level, LevelChunk chunk) {
        var site = WorldAtlas76.site("elbaf");
        for (int[] offset : BARRELS) {
            var position = new BlockPos(site.x() + offset[0], site.y() + offset[1], site.z() + offset[2]);
            // >> 4 turns a block coordinate into a chunk coordinate, rounding toward negative
            // infinity, e.g. block x -15000 gives chunk -938. The block must also be registered as
            // minecraft:barrel.
            if (position.m_123341_() >> 4 != chunk.m_7697_().f_45578_ || position.m_123343_() >> 4 != chunk.m_7697_().f_45579_ || !ForgeRegistries.BLOCKS.getKey(chunk.m_8055_(position).m_60734_()).toString().equals("minecraft:barrel")) continue;
            var block = chunk.m_7702_(position);
            // Uses the live block entity's saved tag when one exists, otherwise the tag the chunk
            // holds for that position.
            var tag = block != null ? block.m_187482_() : chunk.m_8051_(position);
            // A missing tag counts as needing loot. Otherwise Rules79.needsLoot decides.
            if (tag != null && !Rules79.needsLoot(tag)) continue;
            // The seed is the XOR of the level's seed value and the packed block position, so each
            // barrel gets its own repeatable roll.
            var table = Loot79.table(site, position); long seed = level.m_7328_() ^ position.m_121878_();
            // A live container takes the table and seed directly and is marked changed.
            if (block instanceof RandomizableContainerBlockEntity container) { container.m_59626_(table, seed); container.m_6596_(); continue; }
            // Otherwise a copy of the existing tag, or a new one, is rewritten as barrel data with
            // position, table and seed and handed to the chunk.
            var replacement = tag == null ? new CompoundTag() : tag.m_6426_();
            replacement.m_128359_("id", "minecraft:barrel");
            replacement.m_128405_("x", position.m_123341_());
            replacement.m_128405_("y", position.m_123342_());
            replacement.m_128405_("z", position.m_123343_());
            replacement.m_128359_("LootTable", table.toString());
            replacement.m_128356_("LootTableSeed", seed);
            chunk.m_5604_(replacement);
        }
    }
    /**
     * Clears all session state so a new world in the same process starts empty. DONE refills from
     * chunk marks as chunks load.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { JOBS.clear(); DONE.clear(); FAILED.clear(); }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, and only while jobs are queued.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        // The deadline comes from StructureWork152. At most eight jobs are examined per tick even
        // if time remains.
        long deadline = StructureWork152.deadline(); int checked = 0; Iterator<Map.Entry<String, Job>> iterator = JOBS.entrySet().iterator();
        while (iterator.hasNext() && checked++ < 8 && System.nanoTime() < deadline) {
            var item = iterator.next(); var job = item.getValue(); var chunk = job.chunk.get();
            // Drops the job if the chunk was collected or is no longer the loaded instance at that
            // position.
            if (chunk == null || job.level.m_7726_().m_62227_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_, false) != chunk) { iterator.remove(); continue; }
            // Keeps the job, untouched, until LandmarkUpgrade77 reports the chunk ready.
            if (!LandmarkUpgrade77.ready(job.level, chunk)) continue;
            boolean finished = false;
            try {
                // The cursor is created lazily once the model is ready. While the model is still
                // loading the job waits, and a failed load removes it without adding it to FAILED.
                // The offset is (chunk x * 16 - site x) >> 4; for chunk -950 and site x -15000,
                // -200 >> 4 gives -13.
                if (job.cursor == null) { var site = patch(); var model = StructureWork152.ready(site); if (model == null) { if (StructureWork152.failed(site)) iterator.remove(); continue; } job.cursor = model.cursor(site, chunk.m_7697_().f_45578_ * 16 - site.x() >> 4, chunk.m_7697_().f_45579_ * 16 - site.z() >> 4); }
                // Calls step with 256 until it reports finished or the deadline passes. An
                // unfinished cursor resumes next tick.
                while (System.nanoTime() < deadline && !(finished = job.cursor.step(chunk, 256))) {}
            } catch (IOException | RuntimeException exception) { FAILED.add(item.getKey()); StructureSafety83.failed("place castle", "structures/elbaf_castle_delta81.nepatch", exception); chunk.m_8092_(true); iterator.remove(); continue; }
            // If placement is unfinished or StructureWork152.packet() is false, the loop ends and
            // this job keeps its place for the next tick.
            if (!finished || !StructureWork152.packet()) break;
            try { loot(job.level, chunk); } catch (RuntimeException exception) { FAILED.add(item.getKey()); StructureSafety83.failed("castle loot", "structures/elbaf_castle_delta81.nepatch", exception); chunk.m_8092_(true); iterator.remove(); continue; }
            // Records completion before the resend, so the chunk is saved with its mark.
            DONE.add(item.getKey()); chunk.m_8092_(true);
            // Resend the patched chunk to players within view distance
            for (var player : job.level.m_6907_()) if (Math.abs((player.m_20183_().m_123341_() >> 4) - chunk.m_7697_().f_45578_) <= job.level.m_7654_().m_6846_().m_11312_() + 1 && Math.abs((player.m_20183_().m_123343_() >> 4) - chunk.m_7697_().f_45579_) <= job.level.m_7654_().m_6846_().m_11312_() + 1) player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk, job.level.m_7726_().m_7827_(), null, null));
            // A job is removed here only after success. Failed and stale jobs are removed above,
            // and unfinished ones stay queued.
            iterator.remove();
        }
    }
    private CastlePatch81() {}
}
