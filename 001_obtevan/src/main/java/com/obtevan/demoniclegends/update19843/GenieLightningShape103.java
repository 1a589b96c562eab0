/*
 * Builds the lightning bolt as line segments from a seed and an age, and gives its fade factor.
 * The client calls build every frame with the same seed, so equal seed and age give equal
 * segments. Six arms of six steps each get one side branch, 42 segments in all.
 */
package com.obtevan.demoniclegends.update19843;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Pure branching geometry. Values are offsets relative to the strike point;
 * roots begin at zero. The seed changes only every two ticks, producing
 * visible re-branching without replacing the whole bolt every frame. */
public final class GenieLightningShape103 {
    public static final int LIFETIME = 8;
    public static final int MAX_VISIBLE = 8;
    public static final int MAX_STORED = 32;
    public record P(double x, double y, double z) {}
    public record Segment(P a, P b) {}

    public static double fade(double age) {
        // Full strength up to age 5, then linear to zero: age 6.5 gives (8 - 6.5) / 3 = 0.5.
        return Math.max(0, Math.min(1, (LIFETIME - age) / 3.0));
    }

    public static List<Segment> build(long seed, double age) {
        if (age < 0 || age >= LIFETIME) return List.of();
        List<Segment> out = new ArrayList<>(42);
        // Truncating age / 2 keeps the random seed fixed for ages 0 to under 2, then adds 137 for
        // each further two ticks.
        Random nearly = new Random(seed + (long) (age / 2.0) * 137L);
        double height = 4.7 + .8 * Math.min(1, age / 2.0);
        for (int arm = 0; arm < 6; arm++) {
            double a = arm * Math.PI / 3.0 + nearly.nextDouble() * .28;
            P last = new P(0, 0, 0);
            for (int step = 1; step <= 6; step++) {
                double f = step / 6.0;
                // The sin(f·π) factor is near zero at step 6, so each arm ends with almost no
                // random side offset.
                double lateral = (nearly.nextDouble() - .5) * .9 * Math.sin(f * Math.PI);
                P next = new P(Math.cos(a) * height * f + lateral,
                        Math.sin(arm * 1.9 + step * 2.1) * .45 * Math.sin(f * Math.PI)
                                + (arm % 2 == 0 ? 1 : -1) * f * 1.7,
                        Math.sin(a) * height * f + (nearly.nextDouble() - .5) * Math.sin(f * Math.PI));
                out.add(new Segment(last, next));
                if (step == 4) {
                    // Side branch off the fourth step.
                    P tip = new P(next.x + Math.cos(a + .8) * 1.5,
                            next.y + .7, next.z + Math.sin(a + .8) * 1.5);
                    out.add(new Segment(next, tip));
                }
                last = next;
            }
        }
        return List.copyOf(out);
    }

    private GenieLightningShape103() {}
}
