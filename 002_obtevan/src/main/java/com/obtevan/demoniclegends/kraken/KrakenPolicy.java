/*
 * Holds the shared timing: a 100-tick skill with 24 arms, each on a 28-tick cycle that extends
 * linearly for 18 ticks and retracts over 10. Arm offsets use integer division, so arm 5 starts
 * 140 / 24 = 5 ticks ahead and arm 12 starts 14 ticks ahead, half a cycle.
 */
package com.obtevan.demoniclegends.kraken;

public final class KrakenPolicy {
    public static final int ARMS = 24, DURATION = 100, CYCLE = 28, IMPACT = 18;
    public static int phase(int age, int arm) {
        return Math.floorMod(age + arm * CYCLE / ARMS, CYCLE);
    }
    public static double extension(int phase) {
        if (phase <= IMPACT) return Math.min(1, phase / (double) IMPACT);
        // For example, phase 23 gives 1 - 5 / 10 = 0.5, and phase 27 gives 0.1.
        return Math.max(0, 1 - (phase - IMPACT) / 10d);
    }

    public static double phase(double age, int arm) {
        // arm * CYCLE / ARMS is still integer arithmetic here, so client offsets match the
        // server's int version.
        double value = (age + arm * CYCLE / ARMS) % CYCLE;
        return value < 0 ? value + CYCLE : value;
    }
    public static double extension(double phase) {
        if (phase <= IMPACT) return Math.min(1, phase / IMPACT);
        return Math.max(0, 1 - (phase - IMPACT) / 10d);
    }
    public static boolean active(int age) { return age >= 0 && age < DURATION; }
    private KrakenPolicy() {}
}
