/*
 * Draws the projectile in flight as nested spheres and rings around the origin, sized by
 * proportion (1.4 plus 0.18 per unit) and spun by age, all sent to the given sink.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.combatvisual.AnimeGeometry;

/** Geometry of the galaxy projectile in flight. */
public final class GalaxyFlight {
    public static void emit(float age, float proportion, AnimeGeometry.Sink sink) {
        float size = 1.4F + proportion * 0.18F;
        // Translucent corona, bright core, five open rings.
        AnimeGeometry.sphere(sink, 0, 0, 0, size * 1.7, size * 2.0, size * 1.7, 24, 10, 255, 123, 12, 0.32);
        AnimeGeometry.sphere(sink, 0, -0.1, 0, size, size * 1.3, size, 24, 10, 255, 248, 201, 0.96);
        for (int ring = 0; ring < 5; ring++) {
            // Each ring is 22% wider and 1.3 higher than the one before, with alpha falling from
            // 0.74 to 0.38.
            AnimeGeometry.ring(sink, size * (1.0 + ring * 0.22), ring * 1.3, 0.13,
                0, age * 0.23 + ring, 5.340707511102648, 255, 186 + ring * 12, 35 + ring * 18,
                0.74 - ring * 0.09);
        }
    }

    private GalaxyFlight() {}
}
