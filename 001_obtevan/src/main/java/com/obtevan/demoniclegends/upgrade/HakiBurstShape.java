/*
 * Builds the point set of a lightning-like burst from a radius and a seed. It makes six rays of
 * five steps each, spread evenly around the circle, each with random angle jitter, a tilt, a
 * sideways bend and vertical noise. Every point is kept within the sphere of the clamped radius.
 * The same radius and seed always give the same points, so the random draws must keep their order.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Random;

public final class HakiBurstShape {
    public static final int RAYS = 6, STEPS = 5, LIFETIME = 8, MAX_VISIBLE = 16;

    public static double[][] points(float requestedRadius, long seed) {
        // The radius is clamped to 1 through 24, which also covers the Loki burst of 24.
        double radius = Math.max(1F, Math.min(24F, requestedRadius));
        Random random = new Random(seed);
        // Each ray holds STEPS + 1 points; the first one of every ray stays at the origin.
        double[][] output = new double[RAYS * (STEPS + 1)][3];
        for (int ray = 0; ray < RAYS; ray++) {
            // For example, ray 2 starts at 120 degrees and then gets up to 0.4 radians of extra
            // turn.
            double angle = ray * Math.PI * 2D / RAYS + random.nextDouble() * 0.4D;
            double tilt = (random.nextDouble() - 0.5D) * 0.8D;
            double cosine = Math.cos(angle), sine = Math.sin(angle);
            for (int step = 1; step <= STEPS; step++) {
                // Points are evenly spaced along the ray; with radius 10, step 3 lies at distance
                // 6.
                double distance = radius * step / STEPS;
                // The last step gets no bend, but it still draws vertical noise.
                double bend = (step == STEPS ? 0D : random.nextDouble() - 0.5D) * 0.5D;
                int index = ray * (STEPS + 1) + step;
                output[index][0] = cosine * distance - sine * bend;
                output[index][1] = tilt * distance + (random.nextDouble() - 0.5D) * 0.35D;
                output[index][2] = sine * distance + cosine * bend;
                double length = Math.sqrt(output[index][0] * output[index][0] + output[index][1] * output[index][1] + output[index][2] * output[index][2]);
                // Noise can push a point past the radius, so it is scaled back onto the sphere.
                if (length > radius) for (int axis = 0; axis < 3; axis++) output[index][axis] *= radius / length;
            }
        }
        return output;
    }

    private HakiBurstShape() {}
}
