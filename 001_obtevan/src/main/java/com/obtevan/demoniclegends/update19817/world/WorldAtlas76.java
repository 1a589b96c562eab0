/*
 * Loads a list of sites from a bundled JSON resource once, on first use, and answers queries over
 * that shared list. Queries cover lookup by id, whether a chunk generator or level uses noise
 * settings with path "onepiece" under the DATA namespace or "voidcentury", and which sites with a
 * non-empty file overlap a given chunk in the level's dimension. The list is cached in a volatile
 * field and built under the class lock, so all callers share the same immutable list after the
 * first successful load.
 */
package com.obtevan.demoniclegends.update19817.world;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class WorldAtlas76 {
  /**
   * Gson fills each component from the JSON field of the same name. ax, ay and az are offsets from
   * the x, y, z corner, and width and depth extend the footprint from that corner along x and z.
   */
  public record Site(String id, String name, String dimension, String file,
      int x, int y, int z, int width, int height, int depth, int sea,
      int ax, int ay, int az) {
    /**
     * Bounds are half-open: with x = 100 and width = 16, blockX 115 is inside and 116 is not.
     */
    public boolean contains(int blockX, int blockZ) {
      return blockX >= x && blockZ >= z && blockX < x + width
          && blockZ < z + depth;
    }

    public BlockPos arrival() {
      return new BlockPos(x + ax, y + ay, z + az);
    }
  }

  public static final String DATA = "demoniclegends_voyages";
  /**
   * Null until the first successful load; being volatile lets the unlocked read in sites() see a
   * fully built list.
   */
  private static volatile List<Site> sites;

  public static List<Site> sites() {
    List<Site> known = sites;
    if (known != null) {
      return known;
    }
    synchronized (WorldAtlas76.class) {
      // Checked again under the lock, so concurrent first callers parse the resource only once.
      if (sites == null) {
        try (InputStream input = WorldAtlas76.class.getResourceAsStream(
            "/data/" + DATA + "/onepiece/sites76.json")) {
          if (input == null) {
            throw new IOException("Missing One Piece site index");
          }
          sites = List.of(new Gson().fromJson(
              new InputStreamReader(input, StandardCharsets.UTF_8), Site[].class));
        } catch (IOException exception) {
          // A missing or unreadable resource becomes an unchecked exception and leaves sites null,
          // so the next call tries the load again.
          throw new IllegalStateException(exception);
        }
      }
      return sites;
    }
  }

  /**
   * Linear scan in file order; the first matching id wins, and null is returned when none matches.
   */
  public static Site site(String id) {
    for (Site site : sites()) {
      if (site.id().equals(id)) {
        return site;
      }
    }
    return null;
  }

  public static ResourceKey<Level> dimension(String path) {
    return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(path));
  }

  public static boolean onePiece(ChunkGenerator generator) {
    return generator instanceof NoiseBasedChunkGenerator noiseGenerator &&
        noiseGenerator.m_224341_().m_203543_()
            .map(noise -> noise.m_135782_().m_135815_().equals("onepiece")
                && (noise.m_135782_().m_135827_().equals(DATA)
                    || noise.m_135782_().m_135827_().equals("voidcentury")))
            .orElse(false);
  }

  public static boolean onePiece(LevelAccessor level) {
    ServerLevel server = level instanceof ServerLevelAccessor accessor
        ? accessor.m_6018_() : null;
    // Levels that are not ServerLevelAccessor instances give false.
    return server != null && onePiece(server.m_7726_().m_8481_());
  }

  /**
   * The level must be a ServerLevelAccessor, otherwise the cast throws. In "minecraft:overworld"
   * without the onepiece generator no site is returned.
   */
  public static List<Site> at(LevelAccessor level, int chunkX, int chunkZ) {
    String dimension = ((ServerLevelAccessor)level).m_6018_()
        .m_46472_().m_135782_().toString();
    if (dimension.equals("minecraft:overworld") && !onePiece(level)) {
      return List.of();
    }
    List<Site> result = new ArrayList<>();
    // Shifting by 4 gives the chunk's first block, also for negatives: chunkX -3 gives -48,
    // covering -48 to -33, which overlaps a site at x = -40, width 10.
    int left = chunkX << 4;
    int top = chunkZ << 4;
    for (Site site : sites()) {
      if (!site.file().isEmpty() && site.dimension().equals(dimension)
          && left < site.x() + site.width() && left + 15 >= site.x()
          && top < site.z() + site.depth() && top + 15 >= site.z()) {
        result.add(site);
      }
    }
    return result;
  }

  private WorldAtlas76() {}
}
