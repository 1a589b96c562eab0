/*
 * Converts world X and Z coordinates into map pixel coordinates. The overworld uses a fixed origin
 * and pixels-per-block scale from a bundled JSON file. That file is read once when the class
 * loads, and a missing file fails class initialisation with IllegalStateException. Other
 * dimensions are fitted to the bounding box of their atlas sites, which is recomputed on every
 * call.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MapProjection90 {
  private static final JsonObject CONFIG = load();

  private static JsonObject load() {
    try (InputStream stream = MapProjection90.class.getResourceAsStream("/assets/demoniclegends/atlas19831.json")) {
      if (stream == null) throw new IOException("Missing atlas projection");
      return JsonParser.parseReader(new InputStreamReader(stream)).getAsJsonObject();
    } catch (IOException error) {
      throw new IllegalStateException(error);
    }
  }

  public static double x(String dimension, double x) {
    if (dimension.equals("minecraft:overworld"))
      return (x - CONFIG.get("minX").getAsDouble()) * CONFIG.get("pixelsPerBlock").getAsDouble();
    double[] box = bounds(dimension);
    // A 40-pixel margin is added before the scaled offset from the sites' minimum corner.
    return 40 + (x - box[0]) * box[2];
  }

  public static double z(String dimension, double z) {
    if (dimension.equals("minecraft:overworld"))
      return (z - CONFIG.get("minZ").getAsDouble()) * CONFIG.get("pixelsPerBlock").getAsDouble();
    double[] box = bounds(dimension);
    return 40 + (z - box[1]) * box[2];
  }

  // Returns {minX, minZ, scale} fitting all sites of the dimension into the map area.
  private static double[] bounds(String dimension) {
    double minX = Double.POSITIVE_INFINITY, minZ = minX, maxX = Double.NEGATIVE_INFINITY, maxZ = maxX;
    for (WorldAtlas76.Site site : WorldAtlas76.sites()) {
      if (!site.dimension().equals(dimension)) continue;
      minX = Math.min(minX, site.x());
      minZ = Math.min(minZ, site.z());
      maxX = Math.max(maxX, site.x() + site.width());
      maxZ = Math.max(maxZ, site.z() + site.depth());
    }
    // A dimension with no sites leaves minX infinite and falls back to a fixed box and scale.
    if (!Double.isFinite(minX)) return new double[] {-10000, -5000, .096};
    // The scale fits the box into 1920 by 920 pixels. Sites spanning 3840 by 920 blocks give
    // min(0.5, 1) = 0.5. Math.max(1, ...) keeps a zero span from dividing by zero.
    double scale = Math.min(1920 / Math.max(1, maxX - minX), 920 / Math.max(1, maxZ - minZ));
    return new double[] {minX, minZ, scale};
  }

  private MapProjection90() {}
}
