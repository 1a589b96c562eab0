/*
 * Places a chest holding Loki89.KEY at POSITION, at most once per chunk of each dimension, and
 * records that in the chunk's saved data under MARK. When the chunk that contains POSITION loads
 * in a level where WorldAtlas76.onePiece holds, a job is queued on the server thread. The tick
 * handler retries that job about once a second until CastlePatch81 and LandmarkUpgrade77 both
 * report the chunk ready. The two chunk-data handlers carry DONE through saves and reloads, and a
 * server stop clears all state.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19822.CastlePatch81;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KeyChest89 {
    /**
     * The chunk is held weakly, so a queued job does not keep an unloaded chunk in memory.
     */
    private record Job(ServerLevel level, WeakReference<LevelChunk> chunk) { }

    public static final BlockPos POSITION = new BlockPos(-15262, 187, 6525);
    private static final String MARK = "NewEraLokiKeyChest19830";
    /**
     * Jobs are keyed by key(), so a chunk that loads again replaces its job instead of adding a
     * second one. Only the server thread touches this map, because load() defers its put through
     * execute().
     */
    private static final Map<String, Job> JOBS = new LinkedHashMap<>();
    private static final Set<String> DONE = ConcurrentHashMap.newKeySet();

    /**
     * Pairs the level's dimension with the chunk position, so the same chunk coordinates in two
     * dimensions get different keys.
     */
    private static String key(ServerLevel level, ChunkAccess data) { return level.m_46472_().m_135782_() + ":" + data.m_7697_().m_45588_(); }

    @SubscribeEvent public static void read(ChunkDataEvent.Load event) {
        // Restores the placed flag from saved chunk data. Without this, a chest that was placed
        // and then removed would be placed again after the chunk reloads.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() != null && event.getData().m_128471_(MARK)) DONE.add(key(level, event.getChunk()));
    }

    @SubscribeEvent public static void save(ChunkDataEvent.Save event) {
        // Writes the flag only for chunks in DONE, so the marker follows the chunk across saves.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk && DONE.contains(key(level, chunk))) event.getData().m_128379_(MARK, true);
    }

    @SubscribeEvent public static void load(ChunkEvent.Load event) {
        // Shifting by 4 turns block coordinates into chunk coordinates. For example, x -15262 >> 4
        // is -954 and z 6525 >> 4 is 407.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk) || !WorldAtlas76.onePiece(level) || chunk.m_7697_().f_45578_ != POSITION.m_123341_() >> 4 || chunk.m_7697_().f_45579_ != POSITION.m_123343_() >> 4) return;
        level.m_7654_().execute(() -> { if (!DONE.contains(key(level, chunk))) JOBS.put(key(level, chunk), new Job(level, new WeakReference<>(chunk))); });
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Runs on the END phase when the overworld game time is a multiple of 20, for example at
        // 40 and 60 but not at 41.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129783_().m_46467_() % 20L != 0L) return;
        Iterator<Map.Entry<String, Job>> iterator = JOBS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Job> item = iterator.next();
            Job job = item.getValue();
            LevelChunk chunk = job.chunk.get();
            // Drop jobs whose chunk was unloaded or replaced
            if (chunk == null || job.level.m_7726_().m_62227_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_, false) != chunk) { iterator.remove(); continue; }
            // A job that is not ready stays queued and is checked again on a later pass.
            if (!CastlePatch81.ready(job.level, chunk) || !LandmarkUpgrade77.ready(job.level, chunk)) continue;
            if (job.level.m_8055_(POSITION).m_60795_()) {
                job.level.m_46597_(POSITION, Blocks.f_50087_.m_49966_());
                // If the placed block has no chest entity, the job stays queued for a later retry.
                if (job.level.m_7702_(POSITION) instanceof ChestBlockEntity chest) {
                    chest.m_6836_(13, new ItemStack(Loki89.KEY));
                    chest.m_6596_();
                    DONE.add(item.getKey());
                    // Marks the chunk as changed so that its next save runs save() and writes
                    // MARK.
                    chunk.m_8092_(true);
                    iterator.remove();
                }
            } else if (!job.level.m_8055_(POSITION).m_60795_()) {
                DONE.add(item.getKey());
                iterator.remove();
            }
        }
    }

    @SubscribeEvent public static void stop(ServerStoppedEvent event) { JOBS.clear(); DONE.clear(); }

    private KeyChest89() { }
}
