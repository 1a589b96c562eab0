/*
 * Holds tuning numbers and small pure helpers for the tree form: swing timing, damage and reach
 * per mode, root pulse timing and drain, and curve math.
 */
package com.obtevan.demoniclegends.update19848;

public final class ForestRules108 {

    public static final int BASIC = 0;

    public static final int HEAVY = 1;

    public static final int KIND = 15;

    public static final int GENIE_TICKS = 20 * 20;

    public static final int ROOT_CAP = 12;

    public static final int ROOT_WORLD_CAP = 96;

    public static final int ROOT_GROW = 20;

    public static final int ROOT_PULSES = 6;

    public static final int ROOT_LIFE = 140;

    public static final float HEIGHT = 22.0F;

    public static final float WIDTH = 7.2F;

    public static final float SCALE = 5.5F;

    public static final float ROOT_HEALTH = 100.0F;

    /**
     * Any mode other than HEAVY counts as BASIC in these four lookups.
     */
    public static int duration(int m) {
        return m == HEAVY ? 32 : 22;
    }

    public static int impact(int m) {
        return m == HEAVY ? 16 : 10;
    }

    public static float damage(int m) {
        return m == HEAVY ? 55.0F : 30.0F;
    }

    public static double radius(int m) {
        return m == HEAVY ? 9.0 : 6.0;
    }

    public static boolean pulse(int age) {
        // Pulses fire at ages 20, 40, and so on up to 120, six in all, which matches ROOT_PULSES.
        return age >= ROOT_GROW && age <= 20 * 6 && age % 20 == 0;
    }

    public static float drain(float hp) {
        // Each pulse drains a sixth of 10% of hp, so 60 hp gives 1.0 per pulse; NaN, infinite or
        // non-positive hp drains nothing.
        return Float.isFinite(hp) && hp > 0.0F ? hp * 0.1F / ROOT_PULSES : 0.0F;
    }

    public static boolean live(long born, long now, int life) {
        // Half-open window: born 100 with life 140 is live for now 100 through 239, and a now
        // before born is not live.
        return now >= born && now - born < life;
    }

    public static double smooth(double t) {
        // Clamped smoothstep 3u² − 2u³: 0.25 gives 0.15625 and 0.5 gives 0.5.
        double u = Math.max(0.0, Math.min(1.0, t));
        return u * u * (3.0 - 2.0 * u);
    }

    public static double[] curve(double[] a, double[] b, double t, double w) {
        // Both arrays need at least three elements. x bows out by w at t = 0.5 and y lifts up to
        // 1.5. z swings by w/2 but is back to zero at the middle and at both ends.
        double x = a[0] + (b[0] - a[0]) * t, y = a[1] + (b[1] - a[1]) * t, z = a[2] + (b[2] - a[2]) * t;
        return new double[]{x + Math.sin(t * Math.PI) * w, y + Math.sin(t * Math.PI) * 1.5, z + Math.sin(t * Math.PI * 2.0) * w * 0.5};
    }

    private ForestRules108() {
    }
}
