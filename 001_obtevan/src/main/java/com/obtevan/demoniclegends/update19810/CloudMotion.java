/*
 * Computes a looping pose for one of three motion kinds into a caller array of at least seven
 * floats. PONY and HORSE swing entries 3–5 sinusoidally. FLAKE also drifts entries 0–2, spins 3–5
 * linearly and fades entry 6.
 */
package com.obtevan.demoniclegends.update19810;

import java.util.Arrays;

public final class CloudMotion {
    public static final int PONY = 0, HORSE = 1, FLAKE = 2;
    public static final double PERIOD = 6.0;

    public static void sample(int kind, int i, double t, float[] out) {
        // Clearing first means an unknown kind leaves all zeros, with entry 6 at 1.
        Arrays.fill(out, 0f);
        out[6] = 1f;
        double wt = t * Math.PI / 3.0; // loops every PERIOD
        if (kind == PONY) {
            out[3] = (float) ((2.2 + i * 2.3) * Math.sin(wt + i * .55));
            out[4] = (float) ((2.0 + i * 1.1) * Math.sin(wt * 2 + i * .45));
            out[5] = (float) ((2.7 + i * 1.5) * Math.sin(wt + i * .80));
        } else if (kind == HORSE) {
            out[3] = (float) ((3.0 + i * 1.6) * Math.sin(wt + i * .65));
            out[4] = (float) ((4.0 + i * 1.8) * Math.sin(wt * 2 + i * .55));
            out[5] = (float) ((2 + i) * Math.sin(wt + i * .90));
        } else if (kind == FLAKE) {
            // phase repeats every 3 time units, staggered 0.1 per index; for example t=1.5, i=2
            // gives time 0.7 and phase 0.7.
            double life = 3.0, time = t / life + i * .1, phase = time - Math.floor(time);
            out[0] = (float) (.36 * Math.sin(wt * 2 + i * 1.7));
            out[1] = (float) (-18.0 * phase);
            out[2] = (float) (6.0 * phase);
            out[3] = (float) (t * 60 + i * 37);
            out[4] = (float) (t * 120 + i * 71);
            out[5] = (float) (t * 180 + i * 23);
            // Fades in over the first 10% of phase and out over the last 12%: phase 0.05 gives
            // 0.5.
            out[6] = (float) Math.min(1, Math.min(phase / .10, (1 - phase) / .12));
        }
    }

    private CloudMotion() {
    }
}
