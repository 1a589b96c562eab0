/*
 * Maps a region name to a base and a raised spawn chance, and works out the chance a second roll
 * needs so that the two rolls together reach the raised chance. Outside its region, each
 * non-surface region's chances are scaled by 0.01, and a strict region outside gives zero.
 */
package com.obtevan.demoniclegends.spawns19543;

public final class NamedSpawnRates19543 {
    public record Rates(double original, double improved) {
    }

    public static Rates rates(String region, boolean inside, boolean strict) {
        if (strict && !inside)
            return new Rates(0, 0);
        double multiplier = inside ? 1 : 0.01D;
        return switch (region) {
            case "SURFACE" -> new Rates(1, 1);
            case "SURFACE_UNCOMMON" -> new Rates(0.10, 0.35);
            case "SURFACE_RARE" -> new Rates(0.01, 0.15);
            case "EAST_BLUE", "GRAND_LINE" -> new Rates(0.025 * multiplier, 0.20 * multiplier);
            case "NEW_WORLD" -> new Rates(0.0125 * multiplier, 0.125 * multiplier);
            case "RED_LINE" -> new Rates(0.10 * multiplier, 0.35 * multiplier);
            default -> new Rates(0, 0);
        };
    }

    /**
     * If the base roll p has failed, a second roll r reaches the raised chance q when p + (1-p)·r
     * = q, so r = (q-p)/(1-p). For SURFACE_UNCOMMON, 0.25/0.9 ≈ 0.278. SURFACE, unknown regions
     * and any region where q does not exceed p give 0.
     */
    public static double retry(Rates rates) {
        if (rates.original() >= 1D || rates.improved() <= rates.original())
            return 0D;
        return Math.max(0D,
                Math.min(1D, (rates.improved() - rates.original()) / (1D - rates.original())));
    }

    private NamedSpawnRates19543() {
    }
}
