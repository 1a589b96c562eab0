/*
 * Forwards chunk data load and save, chunk load, server stop and server tick events to
 * OceanRepair106. It also holds helpers for deciding which columns near low atlas sites count as
 * ocean. Per-site bit masks are read from bundled resources and cached by site file name. Chunk
 * jobs are keyed by dimension and packed chunk position, and DONE and FAILED sets keep a chunk
 * from being queued again.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19846.OceanRepair106;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Ocean90 {
  /**
   * These hold chunk keys; queueChunk skips any key found here or already in JOBS.
   */
  private static final Set<String> DONE = new HashSet<>(), FAILED = new HashSet<>();
  /**
   * Insertion order is kept, so jobs stay in the order their chunks were queued.
   */
  private static final LinkedHashMap<String, Job> JOBS = new LinkedHashMap<>();
  private static final Map<String, Mask> MASKS = new HashMap<>();
  /**
   * The mask index is loaded on the first mask lookup and kept for the life of the class.
   */
  private static JsonObject masks;
  private static Map<String, JsonObject> repairs;

  /**
   * Reads a UTF-8 JSON resource from the ocean90 data folder. A missing resource or read error
   * becomes IllegalStateException.
   */
  private static JsonElement json(String name) {
    try (InputStream stream = Ocean90.class.getResourceAsStream("/data/demoniclegends_voyages/ocean90/" + name)) {
      if (stream == null) throw new IOException(name);
      return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    } catch (IOException error) {
      throw new IllegalStateException(error);
    }
  }

  private static Mask mask(WorldAtlas76.Site site) {
    if (masks == null) masks = json("masks.json").getAsJsonObject();
    // Sites with no entry in the index have no mask, and ocean then treats their columns as not
    // ocean.
    if (!masks.has(site.file())) return null;
    // Each decoded mask is cached per site file. If decoding throws, nothing is cached and the
    // exception reaches the caller.
    return MASKS.computeIfAbsent(site.file(), file -> {
      JsonObject meta = masks.getAsJsonObject(file);
      try (DataInputStream stream = new DataInputStream(Ocean90.class.getResourceAsStream("/data/demoniclegends_voyages/ocean90/" + meta.get("file").getAsString()))) {
        // Header: magic, width, depth, then a deflated bit field of width * depth bits.
        if (stream.readInt() != 0x4E454F43) throw new IOException("Mask header");
        int width = stream.readInt(), depth = stream.readInt();
        // Bits are rounded up to whole bytes: 100 by 75 gives 7500 bits, which is 938 bytes.
        long bytes = ((long) width * depth + 7) / 8;
        // The mask must match the site footprint exactly and decode to at most 16 MiB.
        if (width != site.width() || depth != site.depth() || bytes > (1 << 24)) throw new IOException("Mask bounds");
        byte[] bits = new InflaterInputStream(stream).readAllBytes();
        // The inflated data must be exactly the expected size; shorter or longer data is rejected.
        if (bits.length != bytes) throw new IOException("Mask length");
        return new Mask(width, depth, bits);
      } catch (IOException error) {
        throw new IllegalStateException(error);
      }
    });
  }

  private static String key(ServerLevel level, ChunkAccess chunk) {
    return level.m_46472_().m_135782_() + ":" + chunk.m_7697_().m_45588_();
  }

  @SubscribeEvent
  public static void read(ChunkDataEvent.Load event) {
    OceanRepair106.read(event);
  }

  @SubscribeEvent
  public static void save(ChunkDataEvent.Save event) {
    OceanRepair106.save(event);
  }

  @SubscribeEvent
  public static void load(ChunkEvent.Load event) {
    OceanRepair106.load(event);
  }

  private record Mask(int width, int depth, byte[] bits) {
    boolean ocean(int x, int z) {
      // Coordinates outside the mask are never ocean.
      if (x < 0 || z < 0 || x >= width || z >= depth) return false;
      int bit = z * width + x;
      // Bits are row-major with the high bit first. With width 100, x 5 and z 2, bit 205 is byte
      // 25 under the mask 128 >> 5 = 4.
      return (bits[bit >> 3] & 128 >> (bit & 7)) != 0;
    }
  }

  private static class Job {
    final ServerLevel level;
    /**
     * A weak reference keeps a queued job from holding an unloaded chunk in memory.
     */
    final WeakReference<LevelChunk> ref;
    final List<WorldAtlas76.Site> sites;
    Blueprint76.Repair repair;
    /**
     * The cursor fields start at zero except y, which starts at sea level 63.
     */
    int site, column, y = 63, changed;
    boolean fill;

    Job(ServerLevel level, LevelChunk chunk, List<WorldAtlas76.Site> sites) {
      this.level = level;
      this.ref = new WeakReference<>(chunk);
      this.sites = sites;
    }
  }

  /**
   * Copies the site with only its file replaced by a path under ocean90/.
   */
  private static WorldAtlas76.Site plan(WorldAtlas76.Site site, String file) {
    return new WorldAtlas76.Site(site.id(), site.name(), site.dimension(), "ocean90/" + file, site.x(), site.y(), site.z(), site.width(), site.height(), site.depth(), site.sea(), site.ax(), site.ay(), site.az());
  }

  /**
   * The first site whose footprint holds the column decides through its mask. A column within 16
   * blocks outside a site's footprint counts as ocean at once, even if a later site's footprint
   * holds it.
   */
  private static boolean ocean(Job job, int x, int z) {
    for (WorldAtlas76.Site site : job.sites) {
      int lx = x - site.x(), lz = z - site.z();
      if (lx >= 0 && lz >= 0 && lx < site.width() && lz < site.depth()) {
        Mask mask = mask(site);
        return mask != null && mask.ocean(lx, lz);
      }
      if (lx >= -16 && lz >= -16 && lx < site.width() + 16 && lz < site.depth() + 16) return true;
    }
    return false;
  }

  private static void queueChunk(ServerLevel level, LevelChunk chunk) {
    String key = key(level, chunk);
    if (DONE.contains(key) || FAILED.contains(key) || JOBS.containsKey(key)) return;
    ArrayList<WorldAtlas76.Site> sites = new ArrayList<>();
    // Block coordinates of the chunk's west and north edges, which are the chunk coordinates times
    // 16.
    int minX = chunk.m_7697_().f_45578_ << 4, minZ = chunk.m_7697_().f_45579_ << 4;
    // Keeps sites in this dimension at or below y 63 whose footprint, widened by 16 on each side,
    // overlaps the chunk. With site x 100 and width 50 the range is 84 to 165. A chunk at minX 160
    // matches, but one at 176 does not.
    for (WorldAtlas76.Site site : WorldAtlas76.sites())
      if (site.dimension().equals(level.m_46472_().m_135782_().toString()) && site.y() <= 63 &&
        minX < site.x() + site.width() + 16 && minX + 15 >= site.x() - 16 &&
        minZ < site.z() + site.depth() + 16 && minZ + 15 >= site.z() - 16) sites.add(site);
    // Chunks with no nearby sites get no job and are not marked done, so a later call checks them
    // again.
    if (!sites.isEmpty()) JOBS.put(key, new Job(level, chunk, sites));
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    OceanRepair106.stopped(event);
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    OceanRepair106.tick(event);
  }

  private Ocean90() {
  }
}
