/*
 * Edits in place a row-major grid of kind bytes, where cell (x, z) is at index z * width + x.
 * rectangle overwrites cells in a clamped box, and component clears a 4-connected region of
 * value-1 cells found near a seed point. apply reads mask entries from a bundled JSON array: for
 * each it may clear a connected component, then clears the 1-cells in its box, and it ends with a
 * fixed set of edits.
 */
package com.obtevan.demoniclegends.update19818;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class MapMask77 {
  private MapMask77() {}

  public static void rectangle(byte[] kind, int width, int height,
      int minX, int minZ, int maxX, int maxZ, int only, int replacement) {
    // Bounds are inclusive and clamped to the grid. only -1 overwrites every cell; any other value
    // overwrites only cells equal to it.
    for (int z = Math.max(0, minZ); z <= Math.min(height - 1, maxZ); z++) {
      for (int x = Math.max(0, minX); x <= Math.min(width - 1, maxX); x++) {
        if (only == -1 || kind[z * width + x] == only) {
          kind[z * width + x] = (byte)replacement;
        }
      }
    }
  }

  public static void component(byte[] kind, int width, int height,
      int seedX, int seedZ, int maxCells) {
    int seed = -1;
    // Searches square rings of growing radius up to 3, row by row, and takes the first 1-cell
    // found. If the 7 by 7 window holds none, nothing changes.
    for (int radius = 0; radius <= 3 && seed < 0; radius++) {
      for (int zOffset = -radius; zOffset <= radius && seed < 0; zOffset++) {
        for (int xOffset = -radius; xOffset <= radius && seed < 0; xOffset++) {
          int x = seedX + xOffset;
          int z = seedZ + zOffset;
          if (x >= 0 && x < width && z >= 0 && z < height
              && kind[z * width + x] == 1) {
            seed = z * width + x;
          }
        }
      }
    }
    if (seed < 0) {
      return;
    }
    // Breadth-first flood over the 1-cells; seen stops a cell from being queued twice.
    ArrayDeque<Integer> queue = new ArrayDeque<>();
    Set<Integer> seen = new HashSet<>();
    ArrayList<Integer> found = new ArrayList<>();
    queue.add(seed);
    seen.add(seed);
    while (!queue.isEmpty()) {
      int cell = queue.remove();
      found.add(cell);
      // A region larger than maxCells is left untouched, because cells are cleared only after the
      // search ends: with maxCells 2000 the 2001st cell aborts.
      if (found.size() > maxCells) {
        return;
      }
      int x = cell % width;
      int z = cell / width;
      for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
        int nextX = x + step[0];
        int nextZ = z + step[1];
        // next may lie outside the grid, but kind[next] is read only after the bounds checks pass.
        int next = nextZ * width + nextX;
        if (nextX >= 0 && nextX < width && nextZ >= 0 && nextZ < height
            && kind[next] == 1 && seen.add(next)) {
          queue.add(next);
        }
      }
    }
    for (int cell : found) {
      kind[cell] = 0;
    }
  }

  public static void apply(byte[] kind, int width, int height) {
    try (InputStream input = MapMask77.class.getResourceAsStream(
        "/data/demoniclegends_voyages/onepiece/masks77.json")) {
      if (input == null) {
        throw new IOException("Missing source map masks");
      }
      for (JsonElement element : JsonParser.parseReader(new InputStreamReader(
          input, StandardCharsets.UTF_8)).getAsJsonArray()) {
        JsonObject object = element.getAsJsonObject();
        int centerX = object.get("x").getAsInt();
        int centerZ = object.get("z").getAsInt();
        int radiusX = object.get("rx").getAsInt();
        int radiusZ = object.get("rz").getAsInt();
        if (object.get("component").getAsBoolean()) {
          // The limit is six times the box area: rx 2 and rz 1 give 6 * 5 * 3 = 90 cells.
          component(kind, width, height, centerX, centerZ,
              6 * (2 * radiusX + 1) * (2 * radiusZ + 1));
        }
        rectangle(kind, width, height, centerX - radiusX, centerZ - radiusZ,
            centerX + radiusX, centerZ + radiusZ, 1, 0);
      }
      // Fixed edits after the entries: clear the component near (517, 560) up to 2000 cells, then
      // set columns 0 to 31 of rows 510 to 525 to 2 and columns 32 to 40 to 0, whatever they held.
      component(kind, width, height, 517, 560, 2000);
      rectangle(kind, width, height, 0, 510, 31, 525, -1, 2);
      rectangle(kind, width, height, 32, 510, 40, 525, -1, 0);
    } catch (IOException exception) {
      throw new IllegalStateException(exception);
    }
  }
}
