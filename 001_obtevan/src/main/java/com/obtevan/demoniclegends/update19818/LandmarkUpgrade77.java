/*
 * Places landmark site structures into chunks after they load, spreading the work over server
 * ticks. A chunk is identified by a string of the level's dimension id, a colon and the chunk
 * position's long value. DONE holds finished chunks and round-trips through the chunk's saved
 * "NewEraLandmark19820" flag; FAILED holds chunks whose queueing or placement threw; JOBS holds
 * pending work in insertion order. loaded queues jobs on the server executor, tick completes at
 * most one chunk per tick within StructureWork152's deadline, and a server stop clears all three
 * collections.
 */
package com.obtevan.demoniclegends.update19818;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19880.StructureWork152;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LandmarkUpgrade77 {
  /**
   * DONE and FAILED are not persisted across a stop except through the chunk flag written in
   * saved.
   */
  private static final Set<String> DONE = ConcurrentHashMap.newKeySet();
  private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
  private static final LinkedHashMap<String, Job> JOBS = new LinkedHashMap<>();

  public static boolean landmark(WorldAtlas76.Site site) {
    return Set.of("mariejois", "elbaf", "god_valley").contains(site.id());
  }

  /**
   * For example a chunk in "minecraft:overworld" gives "minecraft:overworld:" followed by the long
   * value from m_45588_.
   */
  private static String key(ServerLevel level, ChunkAccess chunk) {
    return level.m_46472_().m_135782_() + ":"
        + chunk.m_7697_().m_45588_();
  }

  public static boolean ready(ServerLevel level, ChunkAccess chunk) {
    return DONE.contains(key(level, chunk));
  }

  /**
   * Marks a chunk finished during generation, so loaded never queues a job for it.
   */
  public static void generated(WorldGenLevel level, ChunkAccess chunk) {
    DONE.add(key(level.m_6018_(), chunk));
  }

  @SubscribeEvent
  public static void read(ChunkDataEvent.Load event) {
    // Restores DONE after a restart, since stopped clears it.
    if (event.getLevel() instanceof ServerLevel level
        && event.getData().m_128451_("NewEraLandmark19820") == 1) {
      DONE.add(key(level, event.getChunk()));
    }
  }

  @SubscribeEvent
  public static void saved(ChunkDataEvent.Save event) {
    if (event.getLevel() instanceof ServerLevel level
        && DONE.contains(key(level, event.getChunk()))) {
      event.getData().m_128405_("NewEraLandmark19820", 1);
    }
  }

  @SubscribeEvent
  public static void loaded(ChunkEvent.Load event) {
    ServerLevel level = event.getLevel() instanceof ServerLevel server
        ? server : null;
    LevelChunk chunk = event.getChunk() instanceof LevelChunk value
        ? value : null;
    if (level == null || chunk == null || !WorldAtlas76.onePiece(level)) {
      return;
    }
    // The check and the queueing run later as a server task, not inside the load event.
    level.m_7654_().execute(() -> {
      long key = chunk.m_7697_().m_45588_();
      // Skips chunks already done or failed, and chunks whose queued job refers to this same chunk
      // object. A job for an older copy of the chunk is removed below and queued again.
      if (DONE.contains(key(level, chunk))
          || FAILED.contains(key(level, chunk))
          || (JOBS.containsKey(key(level, chunk))
              && JOBS.get(key(level, chunk)).chunk.get() == chunk)) {
        return;
      }
      JOBS.remove(key(level, chunk));
      for (WorldAtlas76.Site site : WorldAtlas76.at(level,
          chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_)) {
        if (landmark(site)) {
          try {
            // The key string matches key(level, chunk). With putIfAbsent, if several landmark
            // sites overlap the chunk only the first one is queued.
            JOBS.putIfAbsent(level.m_46472_().m_135782_() + ":" + key,
                new Job(level, new WeakReference<>(chunk), site));
          } catch (RuntimeException exception) {
            // A failed chunk is not queued again until the server stops.
            FAILED.add(key(level, chunk));
            StructureSafety83.failed("queue landmark", site.file(), exception);
          }
        }
      }
    });
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    JOBS.clear();
    DONE.clear();
    FAILED.clear();
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) {
      return;
    }
    int chunks = 0;
    long deadline = StructureWork152.deadline();
    Iterator<Map.Entry<String, Job>> iterator = JOBS.entrySet().iterator();
    // The chunks counter allows one completed chunk per tick, and the deadline bounds the time
    // spent.
    while (iterator.hasNext() && chunks < 1 && System.nanoTime() < deadline) {
      Job job = iterator.next().getValue();
      LevelChunk chunk = job.chunk.get();
      // A job whose chunk was collected, is no longer present or was replaced by a reloaded copy is
      // dropped without being marked. It queues again when the chunk loads.
      if (chunk == null || !job.level.m_46805_(new BlockPos(
          chunk.m_7697_().f_45578_ * 16, 64, chunk.m_7697_().f_45579_ * 16))
          || job.level.m_46745_(new BlockPos(
              chunk.m_7697_().f_45578_ * 16, 64, chunk.m_7697_().f_45579_ * 16)) != chunk) {
        iterator.remove();
        continue;
      }
      try {
        // The cursor is created once the blueprint is ready. Until then the job stays queued,
        // unless StructureWork152 reports the site failed, in which case it is dropped without a
        // FAILED mark.
        if (job.cursor == null) {
          Blueprint76 plan = StructureWork152.ready(job.site);
          if (plan == null) {
            if (StructureWork152.failed(job.site)) {
              iterator.remove();
            }
            continue;
          }
          // The shift applies after the subtraction and floors: chunk x 10 with site x 130 gives
          // (160 - 130) >> 4 = 1, and chunk x 6 gives -34 >> 4 = -3.
          job.cursor = plan.cursor(job.site,
              chunk.m_7697_().f_45578_ * 16 - job.site.x() >> 4,
              chunk.m_7697_().f_45579_ * 16 - job.site.z() >> 4);
        }
        boolean done = false;
        // Steps 256 units at a time until the cursor reports done or the deadline passes.
        while (System.nanoTime() < deadline && !(done = job.cursor.step(chunk, 256))) {
        }
        // An unfinished job stays at the head with its cursor and resumes next tick. If
        // StructureWork152.packet() is false, a finished job also stays queued and the loop stops.
        if (!done || !StructureWork152.packet()) {
          break;
        }
      } catch (IOException | RuntimeException exception) {
        // Placement errors mark the chunk failed and drop the job; the chunk gets m_8092_(true) as
        // on success.
        FAILED.add(key(job.level, chunk));
        StructureSafety83.failed("place landmark", job.site.file(), exception);
        chunk.m_8092_(true);
        iterator.remove();
        continue;
      }
      chunks++;
      DONE.add(key(job.level, chunk));
      chunk.m_8092_(true);
      for (ServerPlayer player : job.level.m_6907_()) {
        // Skips players more than m_11312_() + 1 chunks away on either axis, measured from the
        // chunk of their block position.
        if (Math.abs((player.m_20183_().m_123341_() >> 4)
                - chunk.m_7697_().f_45578_)
            > job.level.m_7654_().m_6846_().m_11312_() + 1
            || Math.abs((player.m_20183_().m_123343_() >> 4)
                - chunk.m_7697_().f_45579_)
                > job.level.m_7654_().m_6846_().m_11312_() + 1) {
          continue;
        }
        // Sends the whole chunk with light to each nearby player so clients receive the placed
        // blocks.
        player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(
            chunk, job.level.m_7726_().m_7827_(), null, null));
      }
      iterator.remove();
    }
  }

  /**
   * The weak reference lets a queued job release a chunk that is no longer held elsewhere. cursor
   * is null until the blueprint is ready.
   */
  private static final class Job {
    final ServerLevel level;
    final WeakReference<LevelChunk> chunk;
    final WorldAtlas76.Site site;
    Blueprint76.Cursor cursor;
    Job(ServerLevel level, WeakReference<LevelChunk> chunk,
        WorldAtlas76.Site site) {
      this.level = level;
      this.chunk = chunk;
      this.site = site;
    }
  }
}
