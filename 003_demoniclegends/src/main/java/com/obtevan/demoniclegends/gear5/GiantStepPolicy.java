/*
 * Tick timing for the giant step: growth over ticks 0–10, five foot contacts at 18, 22, 26, 30 and
 * 34, a shrink from 42 and the end at 52, reusing GiantSlamPolicy's giant scale and easing.
 */
package com.obtevan.demoniclegends.gear5;

public final class GiantStepPolicy {

    public static final int GROW = 10;
    public static final int FIRST = 18;
    public static final int INTERVAL = 4;
    public static final int COUNT = 5;
    public static final int LAST = FIRST + INTERVAL * (COUNT - 1);
    public static final int SHRINK = LAST + 8;
    public static final int END = SHRINK + 10;
    public static final int COOLDOWN = 300;
    public static final int SKILL = 40;
    public static final float DAMAGE = 60.0F;
    public static final float BLAST_POWER = 3.0F;
    public static final float BLAST_RADIUS = 4.0F;
    public static final String CLIP = "giant_step";

    public static boolean contact(int tick) {
        return tick >= FIRST && tick <= LAST && (tick - FIRST) % INTERVAL == 0;
    }

    public static float scale(double tick) {
        if (tick < 0.0 || tick >= END) return 1.0F;
        if (tick < GROW) return (float) (1.0 + (GiantSlamPolicy.GIANT_SCALE - 1.0) * GiantSlamPolicy.smooth(tick / GROW));
        if (tick > SHRINK) return (float) (GiantSlamPolicy.GIANT_SCALE - (GiantSlamPolicy.GIANT_SCALE - 1.0) * GiantSlamPolicy.smooth((tick - SHRINK) / GROW));
        return GiantSlamPolicy.GIANT_SCALE;
    }

    /**
     * Eases in over the growth ticks, holds at 1, then eases out over the 8 ticks after the last
     * contact, reaching 0 at SHRINK.
     */
    public static double reach(double tick) {
        if (tick < GROW) return GiantSlamPolicy.smooth(tick / GROW);
        if (tick > LAST) return 1.0 - GiantSlamPolicy.smooth((tick - LAST) / 8.0);
        return 1.0;
    }

    /**
     * A single half-sine lift that peaks at tick 14 raises the foot before the first contact;
     * afterwards the cosine term is 0 on every contact tick and 1 midway between contacts, for
     * example at tick 20.
     */
    public static double lift(double tick) {
        if (tick <= GROW || tick >= LAST) return 0.0;
        if (tick < FIRST) return Math.sin(Math.PI * (tick - GROW) / (FIRST - GROW));
        return 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (tick - FIRST) / INTERVAL));
    }

    private GiantStepPolicy() {
    }
}
