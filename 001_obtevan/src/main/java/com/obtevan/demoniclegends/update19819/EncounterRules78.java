/*
 * Static constants and pure predicates for bounty, movement and spawn checks; nothing here holds
 * state.
 */
package com.obtevan.demoniclegends.update19819;

/** Bounty, movement and spawn thresholds for resident encounters. */
public final class EncounterRules78 {
    public static final long RELEASE_BOUNTY = 3_000_000_000L;
    public static final int GIANT_CAP = 12, NOBLE_CAP = 14, SPAWN_INTERVAL = 200;

    /**
     * NaN and infinities are rejected, and the bound is inclusive, so exactly 3,000,000,000
     * passes.
     */
    public static boolean mayRelease(double bounty) { return Double.isFinite(bounty) && bounty >= RELEASE_BOUNTY; }
    public static boolean moved(double x,double y,double z,double ox,double oy,double oz) {
        return Math.abs(x-ox)>1e-6 || Math.abs(y-oy)>1e-6 || Math.abs(z-oz)>1e-6;
    }
    public static boolean belowTree(double x, double y, double z) {
        // A vertical cylinder centred on x -15696, z 6560, with radius 315 (315 squared is 99225),
        // spanning y 74 inclusive to 165 exclusive.
        double dx = x + 15696, dz = z - 6560; return y >= 74 && y < 165 && dx*dx + dz*dz < 99225;
    }
    public static boolean maySpawn(int living, boolean below, boolean open, boolean lit) {
        // Only GIANT_CAP applies here, so counts 0 through 11 pass.
        return living >= 0 && living < GIANT_CAP && below && open && lit;
    }
    private EncounterRules78() {}
}
