/*
 * Builds a deterministic set of jagged rays for a burst. For a given size and seed, points returns
 * RAYS rays of STEPS points each, fanning out from the origin and kept within a sphere of radius
 * scale.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Random;

public final class HakiBurstShape {

    public static final int RAYS = 6;
    public static final int STEPS = 5;
    public static final int LIFETIME = 8;
    public static final int MAX_VISIBLE = 16;

    private HakiBurstShape() {
    }

    public static double[][] points(float size, long seed) {
        // Size is clamped to 1..24. The same size and seed always give the same points, because
        // every random value comes from this seeded Random.
        double scale = Math.max(1.0F, Math.min(24.0F, size));
        Random random = new Random(seed);
        // Each ray owns STEPS + 1 slots; its first slot stays at the origin.
        double[][] result = new double[RAYS * (STEPS + 1)][3];
        for (int ray = 0; ray < RAYS; ray++) {
            // Rays are spread evenly around the circle, and each is turned by up to 0.4 radians
            // more. climb tilts a ray by up to ±0.4 per unit of distance. The order of nextDouble
            // calls fixes the output, so reordering these lines changes every shape.
            double turn = Math.PI * 2.0D * ray / RAYS + random.nextDouble() * 0.4D;
            double climb = (random.nextDouble() - 0.5D) * 0.8D;
            double cos = Math.cos(turn);
            double sin = Math.sin(turn);
            for (int step = 1; step <= STEPS; step++) {
                double distance = scale * step / STEPS;
                // The last step has no sideways offset, so each ray ends on its own heading. The
                // ±0.175 vertical jitter still applies.
                double sideways = step == STEPS ? 0.0D : (random.nextDouble() - 0.5D) * 0.5D;
                int slot = ray * (STEPS + 1) + step;
                result[slot][0] = cos * distance - sin * sideways;
                result[slot][1] = climb * distance + (random.nextDouble() - 0.5D) * 0.35D;
                result[slot][2] = sin * distance + cos * sideways;
                double length = Math.sqrt(result[slot][0] * result[slot][0]
                        + result[slot][1] * result[slot][1]
                        + result[slot][2] * result[slot][2]);
                // Points pushed past scale by climb and jitter are pulled back onto the sphere.
                // Example: scale 6 at the last step with climb 0.4 and no jitter gives length
                // sqrt(36 + 5.76) ≈ 6.46, which is rescaled to 6.
                if (length > scale) {
                    for (int axis = 0; axis < 3; axis++) {
                        result[slot][axis] *= scale / length;
                    }
                }
            }
        }
        return result;
    }
}
