/*
 * Maps world X/Z coordinates onto a 2000×1000 logical atlas and lays that atlas out on screen. A
 * static initializer loads named sites and a triangle mesh from a bundled JSON resource. The mesh
 * pairs world points with 2048×1024 atlas points and interpolates overworld positions, while other
 * dimensions use the rectangular sites. Every result passes through logical, which rescales to the
 * 2000×1000 space; View.sx and View.sy then turn that space into pixels for the rectangle computed
 * by view.
 */
package com.obtevan.demoniclegends.update19840.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Atlas100 {
    public record Point(double x, double z) {}
    public record View(int x, int y, int width, int height, double panX, double panY) {
        /**
         * Logical X in 0..2000 spans the map's pixel width starting at this.x; for example, width
         * 800 puts logical 1000 at x + 400.
         */
        public int sx(double x) { return (int) Math.round(this.x + x * width / 2000.0); }
        public int sy(double z) { return (int) Math.round(y + z * height / 1000.0); }
    }

    private record Site(String id, String dimension, double x, double z, double width, double depth, double u, double v, double uw, double vh) {
        boolean contains(double px, double pz) { return px >= x && px < x + width && pz >= z && pz < z + depth; }
        Point point(double px, double pz) {
            // Offsets the point from the footprint's centre as a fraction of its size, scales it
            // by the site's span and adds it to (u, v), so the footprint centre maps exactly to
            // (u, v) and points outside extrapolate linearly; Math.max keeps a width or depth
            // under 1 from dividing by zero or near zero.
            double nx = ((px - x) / Math.max(1.0, width) - 0.5) * uw;
            double nz = ((pz - z) / Math.max(1.0, depth) - 0.5) * vh;
            return logical(u + nx, v + nz);
        }
    }

    private static final class Triangle {
        final double[] a, b, c;
        final double denominator;
        Triangle(double[] a, double[] b, double[] c) {
            this.a = a;
            this.b = b;
            this.c = c;
            // Twice the signed area of the triangle in world X/Z; a near-zero value means the
            // vertices are collinear and the barycentric division would blow up, so loading fails
            // instead.
            denominator = (b[1] - c[1]) * (a[0] - c[0]) + (c[0] - b[0]) * (a[1] - c[1]);
            if (Math.abs(denominator) < 1.0e-9) throw new IllegalStateException("Degenerate atlas triangle");
        }

        // Barycentric weights of the world point; null when it lies outside this triangle.
        Point point(double x, double z) {
            double w1 = ((b[1] - c[1]) * (x - c[0]) + (c[0] - b[0]) * (z - c[1])) / denominator;
            double w2 = ((c[1] - a[1]) * (x - c[0]) + (a[0] - c[0]) * (z - c[1])) / denominator;
            double w3 = 1.0 - w1 - w2;
            // The small negative tolerance lets a point lying exactly on an edge shared by two
            // triangles still match one of them despite rounding.
            if (w1 < -1.0e-9 || w2 < -1.0e-9 || w3 < -1.0e-9) return null;
            return logical(w1 * a[2] + w2 * b[2] + w3 * c[2], w1 * a[3] + w2 * b[3] + w3 * c[3]);
        }
    }

    private static final Map<String, Site> SITES = new LinkedHashMap<>();
    private static final List<Triangle> TRIANGLES = new ArrayList<>();
    /**
     * Index of the triangle that matched the previous overworld lookup, tried first so repeated
     * lookups in the same area skip the linear scan.
     */
    private static int lastTriangle;

    static {
        try (InputStream stream = Atlas100.class.getResourceAsStream("/assets/demoniclegends/atlas19840.json")) {
            // A missing resource or unreadable stream becomes ExceptionInInitializerError, so the
            // class fails to load rather than running with an empty atlas.
            if (stream == null) throw new IOException("Missing detailed world atlas");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("sites")) {
                JsonObject object = element.getAsJsonObject();
                Site site = new Site(text(object, "id"), text(object, "dimension"),
                        number(object, "x"), number(object, "z"), number(object, "width"), number(object, "depth"),
                        number(object, "u"), number(object, "v"), number(object, "spanX"), number(object, "spanZ"));
                // A repeated id replaces the earlier site's values but keeps the earlier entry's
                // iteration position in the LinkedHashMap.
                SITES.put(site.id, site);
            }
            List<double[]> vertices = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("vertices")) {
                JsonArray array = element.getAsJsonArray();
                vertices.add(new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble(), array.get(3).getAsDouble()});
            }
            for (JsonElement element : root.getAsJsonArray("triangles")) {
                JsonArray indices = element.getAsJsonArray();
                // Triangles refer to vertices by their index in the vertices array, so triangles
                // sharing an index share the same array.
                TRIANGLES.add(new Triangle(vertices.get(indices.get(0).getAsInt()), vertices.get(indices.get(1).getAsInt()), vertices.get(indices.get(2).getAsInt())));
            }
        } catch (IOException error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    private static String text(JsonObject object, String name) { return object.get(name).getAsString(); }
    private static double number(JsonObject object, String name) { return object.get(name).getAsDouble(); }
    /**
     * Rescales atlas units by 2000/2048 and 1000/1024; for example, (1024, 512) becomes (1000,
     * 500), the logical centre.
     */
    private static Point logical(double x, double z) { return new Point(x * 2000.0 / 2048.0, z * 1000.0 / 1024.0); }

    public static Point site(String id) {
        Site site = SITES.get(id);
        // Unknown ids return null; known ones return the site's (u, v) anchor.
        return site == null ? null : logical(site.u, site.v);
    }

    public static Point position(String dimension, double x, double z) {
        // NaN or infinite coordinates land on the atlas centre.
        if (!Double.isFinite(x) || !Double.isFinite(z)) return logical(1024, 512);
        if (dimension.equals("minecraft:overworld")) {
            Point cached = TRIANGLES.get(lastTriangle).point(x, z);
            if (cached != null) return cached;
            for (int i = 0; i < TRIANGLES.size(); i++) {
                Point point = TRIANGLES.get(i).point(x, z);
                if (point != null) { lastTriangle = i; return point; }
            }
            // Outside the mesh, each logical unit covers 64 blocks, offset so world (0, 0) lands
            // at logical (1000, 400); the 1.024 factor cancels logical's 2000/2048 and 1000/1024.
            return logical((x / 64.0 + 1000.0) * 1.024, (z / 64.0 + 400.0) * 1.024);
        }
        Site fallback = null;
        double best = Double.POSITIVE_INFINITY;
        for (Site site : SITES.values()) {
            if (!site.dimension.equals(dimension)) continue;
            // The first containing site in JSON order wins immediately; otherwise the site whose
            // footprint centre is nearest by squared distance extrapolates the point.
            if (site.contains(x, z)) return site.point(x, z);
            double dx = x - (site.x + site.width / 2.0), dz = z - (site.z + site.depth / 2.0);
            double distance = dx * dx + dz * dz;
            if (distance < best) { best = distance; fallback = site; }
        }
        // A dimension with no sites falls back to the atlas centre.
        return fallback == null ? logical(1024, 512) : fallback.point(x, z);
    }

    public static View view(int left, int top, int width, int height, double zoom, double rawPanX, double rawPanY) {
        // fit scales the 2000×1000 map to fit inside the area; zoom is clamped to 1..24, so the
        // map never shrinks below that fit.
        double fit = Math.min(width / 2000.0, height / 1000.0);
        double scale = fit * Math.max(1.0, Math.min(24.0, zoom));
        int mapWidth = Math.max(1, (int) Math.round(2000.0 * scale));
        int mapHeight = Math.max(1, (int) Math.round(1000.0 * scale));
        double maxX = Math.max(0.0, (mapWidth - width) / 2.0), maxY = Math.max(0.0, (mapHeight - height) / 2.0);
        // Pan is limited to half the overflow on each axis, so the map cannot be dragged past its
        // edges, and it is 0 when the map is not larger than the area; for example, a 400×300 area
        // at zoom 2 gives fit 0.2, an 800×400 map and pan limits of ±200 and ±50.
        double panX = Math.max(-maxX, Math.min(maxX, rawPanX)), panY = Math.max(-maxY, Math.min(maxY, rawPanY));
        // Centres the map in the area and shifts it by the pan; in that example, panX 200 puts the
        // map's left edge at left.
        return new View((int) Math.round(left + (width - mapWidth) / 2.0 + panX),
                (int) Math.round(top + (height - mapHeight) / 2.0 + panY), mapWidth, mapHeight, panX, panY);
    }

    private Atlas100() {}
}
