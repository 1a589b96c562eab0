/*
 * Tick-driven curves for the giant step: growth to 15× scale over ten ticks, five stomps every
 * four ticks from tick 18 to 34, then shrinking from 42 until normal size at 52.
 */
package com.obtevan.demoniclegends.gear5;

/** Timings, scale and foot motion of the giant step. */
public final class GiantStepPolicy {
  public static final int GROW = 10, FIRST = 18, INTERVAL = 4, COUNT = 5, LAST = 34,
      SHRINK = 42, END = 52, COOLDOWN = 300, SKILL = 40;
  public static final float DAMAGE = 60, BLAST_POWER = 3, BLAST_RADIUS = 4;
  public static final String CLIP = "giant_step";

  public static boolean contact(int tick) {
    // True only on ticks 18, 22, 26, 30 and 34, which is COUNT contacts.
    return tick >= FIRST && tick <= LAST && (tick - FIRST) % INTERVAL == 0;
  }

  public static float scale(double tick) {
    if (tick < 0 || tick >= END) return 1;
    if (tick < GROW) return (float) (1 + 14 * GiantSlamPolicy.smooth(tick / GROW));
    if (tick > SHRINK) return (float) (15 - 14 * GiantSlamPolicy.smooth((tick - SHRINK) / GROW));
    return 15;
  }

  /** Step reach: grows in, holds, then pulls back after the last step. */
  public static double reach(double tick) {
    if (tick < GROW) return GiantSlamPolicy.smooth(tick / GROW);
    if (tick > LAST) return 1 - GiantSlamPolicy.smooth((tick - LAST) / 8);
    return 1;
  }

  public static double lift(double tick) {
    if (tick <= GROW || tick >= LAST) return 0;
    if (tick < FIRST) return Math.sin(Math.PI * (tick - GROW) / 8);
    // Each foot cycle is a cosine hump that is 0 on every contact tick and 1 halfway between, for
    // example at tick 20.
    return (1 - Math.cos(Math.PI * 2 * (tick - FIRST) / INTERVAL)) * 0.5D;
  }

  private GiantStepPolicy() {}
}
