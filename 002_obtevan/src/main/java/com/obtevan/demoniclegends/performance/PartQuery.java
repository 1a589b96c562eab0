/*
 * Answers box-overlap queries for the level's part entities from a grid of 16-block cells. `query`
 * gets an index that is built lazily, at most once per game-time tick per world. Parts spanning
 * too many cells go into a separate list that every query scans. Oversize query boxes scan all
 * parts. Candidates are deduplicated, then filtered by an exact intersection test. Indexes are
 * dropped when their level unloads.
 */
package com.obtevan.demoniclegends.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Per-world spatial index of part entities, rebuilt at most once per server level tick. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PartQuery {
  /**
   * Holds one snapshot: every part, the parts too large for the grid, and each cell's occupants.
   * `tick` records the game time it was built at.
   */
  private static final class Index {
    long tick;
    List<PartEntity<?>> all = new ArrayList<>();
    List<PartEntity<?>> large = new ArrayList<>();
    Map<Cell, List<PartEntity<?>>> grid = new HashMap<>();
  }

  private static final Map<ServerLevel, Index> WORLDS = new WeakHashMap<>();

  private record Cell(int x, int y, int z) {}

  private static int cell(double value) {
    return (int) Math.floor(value / 16.0D);
  }

  /**
   * Long arithmetic prevents int overflow on extreme ranges. The range is rejected if it is
   * inverted, wider than 64 cells on any axis, or more than 4096 cells in total. For example, a 20
   * × 20 × 11 span (4400 cells) fails.
   */
  private static boolean bounded(int lx, int ly, int lz, int hx, int hy, int hz) {
    long sizeX = (long) hx - lx + 1L;
    long sizeY = (long) hy - ly + 1L;
    long sizeZ = (long) hz - lz + 1L;
    return sizeX > 0L && sizeY > 0L && sizeZ > 0L
        && sizeX <= 64L && sizeY <= 64L && sizeZ <= 64L && sizeX * sizeY * sizeZ <= 4096L;
  }

  private static Index index(ServerLevel level) {
    Index index = WORLDS.get(level);
    long tick = level.m_46467_();
    // A part that moves later in the same tick keeps its old cells until the index is rebuilt.
    if (index != null && index.tick == tick) {
      return index;
    }
    index = new Index();
    index.tick = tick;
    for (PartEntity<?> part : level.getPartEntities()) {
      index.all.add(part);
      AABB box = part.m_20191_();
      int light = cell(box.f_82288_);
      int liy = cell(box.f_82289_);
      int liz = cell(box.f_82290_);
      int hix = cell(box.f_82291_);
      int hiy = cell(box.f_82292_);
      int hiz = cell(box.f_82293_);
      // Large parts stay out of the grid, so queries do not pay to fill thousands of cells for
      // them.
      if (!bounded(light, liy, liz, hix, hiy, hiz)) {
        index.large.add(part);
        continue;
      }
      for (int x = light; x <= hix; x++) {
        for (int y = liy; y <= hiy; y++) {
          for (int z = liz; z <= hiz; z++) {
            index.grid.computeIfAbsent(new Cell(x, y, z), ignored -> new ArrayList<>())
                .add(part);
          }
        }
      }
    }
    WORLDS.put(level, index);
    return index;
  }

  public static List<PartEntity<?>> query(ServerLevel level, AABB box) {
    Index index = index(level);
    int light = cell(box.f_82288_);
    int liy = cell(box.f_82289_);
    int liz = cell(box.f_82290_);
    int hix = cell(box.f_82291_);
    int hiy = cell(box.f_82292_);
    int hiz = cell(box.f_82293_);
    Iterable<PartEntity<?>> candidates;
    if (!bounded(light, liy, liz, hix, hiy, hiz)) {
      candidates = index.all;
    } else {
      // A part spanning several cells appears in several lists. The set keeps one copy in
      // first-seen order, starting with the large parts.
      LinkedHashSet<PartEntity<?>> unique = new LinkedHashSet<>(index.large);
      for (int x = light; x <= hix; x++) {
        for (int y = liy; y <= hiy; y++) {
          for (int z = liz; z <= hiz; z++) {
            var list = index.grid.get(new Cell(x, y, z));
            if (list != null) {
              unique.addAll(list);
            }
          }
        }
      }
      candidates = unique;
    }
    List<PartEntity<?>> matches = new ArrayList<>();
    for (PartEntity<?> part : candidates) {
      // Cells are coarse, so only parts whose boxes truly intersect the query are returned.
      if (part.m_20191_().m_82381_(box)) {
        matches.add(part);
      }
    }
    return matches;
  }

  @SubscribeEvent
  public static void unload(LevelEvent.Unload event) {
    // Removes the index right away on unload rather than waiting for the weak key to be cleared.
    WORLDS.remove(event.getLevel());
  }

  private PartQuery() {}
}
