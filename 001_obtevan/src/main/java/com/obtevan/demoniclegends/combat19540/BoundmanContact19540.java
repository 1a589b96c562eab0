package com.obtevan.demoniclegends.combat19540;

public final class BoundmanContact19540 {
    /** Cadence period for the given progress. */
    public static double period(double progress) {
        // Thresholds are strict: progress above 0.9 gives 0.708, above 0.1 gives 0.875, and
        // exactly 0.9 still gives 0.875.
        return progress > 0.9 ? 0.708 : progress > 0.1 ? 0.875 : 1.375;
    }

    /** True when a short forward step crosses at least one period boundary. */
    public static boolean contact(double previous, double current, double progress) {
        double period = period(progress);
        // With period 0.875, 0.85 to 0.90 is a contact because 0.971 floors to 0 and 1.029 floors
        // to 1. Backward steps, steps over 0.101 and non-finite values never count.
        return Double.isFinite(previous) && Double.isFinite(current)
            && current > previous && current - previous <= 0.101
            && Math.floor(current / period) > Math.floor(previous / period);
    }

    private BoundmanContact19540() {}
}
