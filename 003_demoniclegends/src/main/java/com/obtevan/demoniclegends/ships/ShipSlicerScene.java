/*
 * Keeps at most six waves, one per player UUID, for the current client world, and draws each as
 * layered quads. accept validates and stores an update, keeping the previous target when updates
 * come within six ticks so render can slide between them. active drops expired waves. All three
 * methods share the map under the class lock.
 */
package com.obtevan.demoniclegends.ships;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side store and renderer for the Ship Slicer wave visuals.
 */
public final class ShipSlicerScene {
    public interface Sink { void vertex(float x, float y, float z, int r, int g, int b, float a); }

    private record Wave(double[] old, double[] at) { }
    private static final Map<UUID, Wave> WAVES = new LinkedHashMap<>();
    private static Object currentWorld;

    public static synchronized void accept(Object world, UUID player, double[] values) {
        // A different world object, including null at logout, empties the store before anything
        // else.
        if (world != currentWorld) { WAVES.clear(); currentWorld = world; }
        if (world == null || values == null || values.length != 7) return;
        for (double value : values) if (!Double.isFinite(value)) return;
        // For example, (dx, dz) = (0.6, 0.8) has length 1 and passes, while a height of 300 is
        // rejected.
        if (values[3] <= 0 || values[3] > 256 || Math.abs(Math.hypot(values[4], values[5]) - 1) > 0.02) return;
        Wave old = WAVES.get(player);
        // When a new player would exceed six, the oldest entry is evicted first, since
        // LinkedHashMap iterates in insertion order; updating an existing player keeps its place.
        if (old == null && WAVES.size() >= 6) WAVES.remove(WAVES.keySet().iterator().next());
        // When the previous update is at most 6 ticks older, the slide starts from the previous
        // target; otherwise it starts at the new values, so the wave appears in place.
        double[] from = old != null && values[6] - old.at[6] <= 6 ? old.at : values.clone();
        WAVES.put(player, new Wave(from, values.clone()));
    }

    public static synchronized boolean active(Object world, double clock) {
        if (world != currentWorld) { WAVES.clear(); currentWorld = world; }
        // Drops waves older than 7 ticks or stamped more than 20 ticks ahead; render skips the
        // same window.
        WAVES.values().removeIf(wave -> clock - wave.at[6] > 7 || clock - wave.at[6] < -20);
        return !WAVES.isEmpty();
    }

    private static final int SEGMENTS = 12;
    private static final double HALF_THICKNESS = 2.8;

    public static synchronized int render(double clock, double cx, double cy, double cz, Sink sink) {
        int vertices = 0;
        for (Wave wave : WAVES.values()) {
            double[] v = wave.at; double age = clock - v[6];
            if (age > 7 || age < -20) continue;
            // t reaches 1 after two ticks, so at age 1 x and z are halfway between the old and new
            // positions; y always comes from the new values.
            double t = Math.max(0, Math.min(1, age / 2));
            double x = wave.old[0] + (v[0] - wave.old[0]) * t - cx, y = v[1] - cy, z = wave.old[2] + (v[2] - wave.old[2]) * t - cz;
            if (x * x + y * y + z * z > 384D * 384D) continue;
            // Alpha stays full until age 4 and fades to 0 at 7; age 5.5 gives 0.5.
            float alpha = (float) Math.min(1, Math.max(0, (7 - age) / 3));
            for (int i = 0; i < SEGMENTS; i++) {
                double v0 = (double) i / SEGMENTS, v1 = (double) (i + 1) / SEGMENTS;
                // The height is split into 12 segments, and the forward offset follows a sine: 0
                // at the bottom and top, 2.8 in the middle.
                double distance0 = Math.sin(v0 * Math.PI) * HALF_THICKNESS;
                double distance1 = Math.sin(v1 * Math.PI) * HALF_THICKNESS;
                // Three shells, from a wide faint outer layer to a narrow bright core.
                for (int shell = 0; shell < 3; shell++) {
                    float facade = alpha * (shell == 0 ? 0.16f : shell == 1 ? 0.48f : 0.95f);
                    int r = shell == 0 ? 80 : shell == 1 ? 116 : 235, g = 255, b = shell == 0 ? 165 : shell == 1 ? 192 : 249;
                    double width = shell == 0 ? 0.90 : shell == 1 ? 0.38 : 0.105;
                    for (int side = 0; side < 2; side++) {
                        // Side 0 spreads along (dx, dz) and side 1 along the perpendicular (-dz,
                        // dx), giving two crossed quads.
                        double sx = side == 0 ? v[4] : -v[5], sz = side == 0 ? v[5] : v[4];
                        double bx = x + v[4] * distance0, bz = z + v[5] * distance0;
                        double tx = x + v[4] * distance1, tz = z + v[5] * distance1;
                        sink.vertex((float) (bx - sx * width), (float) (y + v0 * v[3]), (float) (bz - sz * width), r, g, b, facade);
                        sink.vertex((float) (tx - sx * width), (float) (y + v1 * v[3]), (float) (tz - sz * width), r, g, b, facade);
                        sink.vertex((float) (tx + sx * width), (float) (y + v1 * v[3]), (float) (tz + sz * width), r, g, b, facade);
                        sink.vertex((float) (bx + sx * width), (float) (y + v0 * v[3]), (float) (bz + sz * width), r, g, b, facade);
                        vertices += 4;
                    }
                }
            }
        }
        // Each drawn wave adds 12 × 3 × 2 × 4 = 288 vertices.
        return vertices;
    }

    private ShipSlicerScene() { }
}
