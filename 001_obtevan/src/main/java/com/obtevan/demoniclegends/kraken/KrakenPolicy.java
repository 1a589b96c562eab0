/*
 * Pure timing and geometry for the eight Kraken arms: each arm repeats a punch cycle offset by its
 * index, and callers ask where an arm is in its cycle, how far it extends and whether it lands a
 * blow this tick.
 */
package com.obtevan.demoniclegends.kraken;

public final class KrakenPolicy {
  public static final int ARMS = 8;
  public static final int DURATION = 160;
  public static final int STRIKE_GAP = 4;
  public static final int CYCLE = 32;
  public static final int IMPACT = 18;
  private static final int[] LANES = {0, 4, 1, 5, 2, 6, 3, 7};

  public static int phase(int age, int index) {
    return (int) Math.floor(phase((double) age, index));
  }

  public static double phase(double age, int index) {
    // Age is scaled by 1.25 and delayed by 4 per index; age 8 at index 2 gives 10 - 8 = 2, and a
    // negative remainder is wrapped into 0..32.
    double phase = (age * 1.25 - index * STRIKE_GAP) % CYCLE;
    return phase < 0.0 ? phase + CYCLE : phase;
  }

  public static boolean launched(double age, int index) {
    return age * 1.25 >= index * STRIKE_GAP;
  }

  public static double angle(int index) {
    return LANES[Math.floorMod(index, ARMS)] * Math.PI * 2.0 / ARMS;
  }

  public static double extension(int age) {
    return extension((double) age);
  }

  public static double extension(double phase) {
    double extend;
    double linear;
    if (phase <= IMPACT) {
      linear = Math.max(0.0, phase / IMPACT);
      extend = linear * linear * (3.0 - 2.0 * linear);
    } else {
      linear = Math.max(0.0, 1.0 - (phase - IMPACT) / 14.0);
      extend = linear * linear;
    }
    return extend;
  }

  public static boolean active(int age) {
    return age >= 0 && age < DURATION;
  }

  public static boolean strikes(int age, int index) {
    if (!active(age) || !launched(age, index)) {
      return false;
    }
    double phase = phase((double) age, index);
    double previous = phase(age - 1.0, index);
    // True only when this tick's phase is at or past IMPACT (18) and the previous tick's phase was
    // either below it or larger, meaning the cycle wrapped.
    return phase >= IMPACT && (previous < IMPACT || previous > phase);
  }

  private KrakenPolicy() {
  }
}
