package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.combatvisual.AnimeGeometry;

/**
 * World effects of the reference moves, in the caster's yaw-aligned frame: the heel drop's
 * shockwave, the whip's spin rings and the rocket rush's speed rings.
 */
public final class ReferenceGearScene {
    public static void emit(int move, double age, AnimeGeometry.Sink sink) {
        if (move == 1) {
            // The shockwave widens from the landing on tick 35 and fades over 12 ticks.
            double t = age - 35.0;
            if (t >= 0.0 && t < 12.0) {
                AnimeGeometry.ring(sink, 1.0 + t * 0.75, 0.08, 0.35, 0.0, 0.0, Math.PI * 2.0, 255, 255, 255, 0.85 * (1.0 - t / 12.0));
                AnimeGeometry.ring(sink, 0.6 + t * 0.45, 0.12, 0.2, 0.0, 0.0, Math.PI * 2.0, 255, 236, 170, 0.6 * (1.0 - t / 12.0));
            }
        } else if (move == 2) {
            if (age >= 16.0 && age <= 64.0) for (int ring = 0; ring < 4; ring++) rings(ring, age, sink);
        } else if (move == 3) {
            // Rings stand upright around the body and pulse once every 8 ticks of the rush.
            if (age >= 14.0 && age <= 52.0) {
                double pulse = ((age - 14.0) % 8.0) / 8.0;
                AnimeGeometry.ring(sink, 1.1 + pulse * 1.4, 1.0, 0.12, Math.PI / 2.0, 0.0, Math.PI * 2.0, 255, 255, 255, 0.7 * (1.0 - pulse));
            }
        }
    }

    /** One whip ring: four rings stacked 0.45 apart, each an arc sweeping around at its own phase. */
    private static void rings(int ring, double t, AnimeGeometry.Sink sink) {
        double fade = Math.min(1.0, (t - 16.0) / 4.0) * Math.min(1.0, (64.0 - t) / 6.0);
        double start = t * 0.55 + ring * Math.PI / 2.0;
        AnimeGeometry.ring(sink, 2.4 + ring * 0.35, 0.3 + ring * 0.45, 0.16, 0.0, start, Math.PI * 1.2,
                255, ring % 2 == 0 ? 255 : 236, ring % 2 == 0 ? 255 : 170, 0.75 * fade);
    }

    private ReferenceGearScene() {}
}
