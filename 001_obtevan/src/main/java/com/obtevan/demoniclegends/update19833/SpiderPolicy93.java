/*
 * Fixed timings, damage and radii for the two spider moves, read by Spider93 and SpiderImpact93.
 */
package com.obtevan.demoniclegends.update19833;

public final class SpiderPolicy93 {
    private SpiderPolicy93() {}

    public static final int GATLING = 0;
    public static final int SLAM = 1;
    public static final int FIRST = 12;
    public static final int LAST = 72;
    public static final int INTERVAL = 3;
    public static final int COOLDOWN = 24;

    public static final int REACH = 20;
    public static boolean hit(int move, int age) {
        // Gatling hits at ages 12, 15 and so on up to 72, which makes 21 hits. Slam hits once, at
        // age 24.
        return move == GATLING ? age >= FIRST && age <= LAST && (age - FIRST) % INTERVAL == 0 : move == SLAM && age == 24;
    }
    public static int duration(int move) { return move == GATLING ? 84 : 52; }
    /**
     * The side alternates with each gatling hit: age 12 gives -1, 15 gives 1 and 18 gives -1.
     */
    public static int side(int age) { return (((age - FIRST) / INTERVAL) & 1) == 0 ? -1 : 1; }
    public static float damage(int move) { return move == GATLING ? 5.0F : 28.0F; }
    public static double radius(int move) { return move == GATLING ? 3.25D : 7.0D; }
    public static boolean inReach(double squaredDistance) {
        // NaN, infinite and negative values are rejected. The limit is 400, which is 20 blocks.
        return Double.isFinite(squaredDistance) && squaredDistance >= 0.0D
                && squaredDistance <= (double) REACH * REACH;
    }
}
