/*
 * Shared tick timings, slots, damage values and ranges for the wifi and cymbal moves, plus pure
 * curve functions. These map an age in ticks to charge, damage, crater size and animation scale
 * factors. Each curve clamps its input, so values outside its window settle at a fixed end value.
 */
package com.obtevan.demoniclegends.expansion;

public final class ExpansionPolicy {
  public static final int WIFI_COOLDOWN = 2400;
  public static final int WIFI_LOCK = 1200;
  public static final int WIFI_HOLD = 30;
  public static final int WIFI_WINDUP = 8;
  public static final int CYMBAL_COOLDOWN = 360;
  public static final int CYMBAL_HIT = 16;
  public static final int CYMBAL_END = 30;
  public static final int FLATTEN_TICKS = 60;

  public static final int CYMBAL_CHARGE_TICKS = 40;

  public static final int CYMBAL_MIN_WINDUP = 10;

  public static final int CYMBAL_HOLD_LIMIT = 40;

  public static final int CYMBAL_RELEASE_HIT = 6;

  public static final int CYMBAL_RELEASE_END = 20;

  public static final int CYMBAL_MAX_TICKS = 62;

  public static final int WIFI_SLOT = 11;
  public static final int CYMBAL_SLOT = 29;
  public static final double WIFI_BOUNTY = 3_000_000_000.0D;
  public static final float WIFI_RANGE = 40.0F;
  public static final float WIFI_SPEED = 5.0F;
  public static final float WIFI_DAMAGE = 20.0F;
  public static final float CYMBAL_DAMAGE = 40.0F;
  public static final float CYMBAL_MIN_DAMAGE = 10.0F;

  /** 0..1 share of the full charge reached after the given ticks. */
  public static float charge(float age) {
    // NaN and infinity give 0; age 20 gives 0.5, and 40 or more gives 1.
    return Float.isFinite(age) ? Math.max(0.0F, Math.min(1.0F, age / CYMBAL_CHARGE_TICKS)) : 0.0F;
  }

  /** an uncharged hand-slap still deals the minimum damage; a full charge deals the maximum. */
  public static float cymbalDamage(float charge) {
    // The argument goes through charge, so 20 gives 10 + 30 * 0.5 = 25 and 40 or more gives 40.
    return CYMBAL_MIN_DAMAGE + (CYMBAL_DAMAGE - CYMBAL_MIN_DAMAGE) * charge(charge);
  }

  public static int lifetime(int stage) {
    // Stage 2 lasts CYMBAL_MAX_TICKS (62); every other stage lasts 80.
    return stage == 2 ? CYMBAL_MAX_TICKS : 80;
  }

  /** crater radius grows from 2 blocks uncharged up to 6 fully charged. */
  public static int craterRadius(float charge) {
    // Input 20 gives 2 + round(2) = 4; the range is 2 to 6.
    return 2 + Math.round(4.0F * charge(charge));
  }

  public static int craterDepth(float charge) {
    // Depth runs from 1 to 3; input 20 gives 1 + round(1) = 2.
    return 1 + Math.round(2.0F * charge(charge));
  }

  public static float smooth(float progress) {
    float x = Math.max(0.0F, Math.min(1.0F, progress));
    // Smoothstep on the clamped input: 0.5 gives 0.5 and 0.25 gives 0.15625.
    return x * x * (3.0F - 2.0F * x);
  }

  public static float squash(float age) {
    // Outside the FLATTEN_TICKS window the scale is 1, meaning no squash. Inside it, flatten rises
    // over the first 3 ticks and falls over the last 6, so scale bottoms out at 0.13, for example
    // at age 30.
    if (age < 0.0F || age >= FLATTEN_TICKS) return 1.0F;
    float flatten = smooth(age / 3.0F) * smooth((FLATTEN_TICKS - age) / 6.0F);
    return 1.0F - 0.87F * flatten;
  }

  /** hand scale over the cymbal animation: grows in, holds, then shrinks away. */
  public static float palm(float age) {
    if (age < 0.0F || age >= CYMBAL_END) return 0.0F;
    // Grows from 0 over 10 ticks. Both checks below return 1, so the hand stays full from 10 to
    // 23, then shrinks to 0 by age 30.
    if (age < 10.0F) return smooth(age / 10.0F);
    if (age <= CYMBAL_HIT) return 1.0F;
    if (age < 23.0F) return 1.0F;
    return 1.0F - smooth((age - 23.0F) / 7.0F);
  }

  public static float closure(float age) {
    // 0 up to age 10 and 1 from age 16; age 13 gives 0.5.
    return smooth((age - 10.0F) / 6.0F);
  }

  public static float terrainRadius(double blockRange) {
    // 1.75 per block, clamped to [2, 28]; 10 gives 17.5 and NaN gives 2.
    return (float) Math.max(2.0D, Math.min(28.0D, Double.isFinite(blockRange) ? blockRange * 1.75D : 2.0D));
  }

  private ExpansionPolicy() {}
}
