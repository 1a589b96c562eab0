/*
 * Holds the fixed thresholds and clamps for Haki eligibility and bounty caps, with no state of its
 * own. Eligibility compares bounties in berries, while EXTENDED_STORED is in stored units
 * (50,000,000 stored is 50B berries).
 */
package com.obtevan.demoniclegends.update19823;

public final class HakiPolicy82 {
    public static final double INFUSION_BOUNTY = 1_500_000_000.0;
    public static final double OBSERVATION_BOUNTY = 2_000_000_000.0;
    public static final double EXTENDED_STORED = 50_000_000.0;
    private HakiPolicy82() {}

    // Converts the stored bounty value to berries; non-finite values count as zero.
    public static double berries(double stored) {
        return Double.isFinite(stored) ? Math.max(0.0, stored) * 1000.0 : 0.0;
    }

    public static int level(double value) {
        // 7.9 becomes 7, 12 becomes 10, -1 becomes 0, and NaN becomes 0.
        return Double.isFinite(value) ? Math.max(0, Math.min(10, (int) Math.floor(value))) : 0;
    }

    public static boolean infusion(double bounty, int haoshoku) {
        return Double.isFinite(bounty) && bounty >= INFUSION_BOUNTY && haoshoku >= 8;
    }

    public static boolean observation(double bounty, int observation) {
        return Double.isFinite(bounty) && bounty >= OBSERVATION_BOUNTY && observation >= 10;
    }

    public static double personal(double limit, double current, boolean extended) {
        // Without extended rules the limit never drops below the player's current bounty.
        return extended ? EXTENDED_STORED : Math.max(limit, current);
    }

    public static double global(double limit, double wanted, double old, boolean extended) {
        // Example: limit 100, wanted 80, old 120 gives max 120, capped to 100.
        return Math.min(limit, extended ? EXTENDED_STORED : Math.max(wanted, old));
    }
}
