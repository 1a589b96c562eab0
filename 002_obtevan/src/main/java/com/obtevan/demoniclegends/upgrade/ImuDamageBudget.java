package com.obtevan.demoniclegends.upgrade;

/** Damage budget for one cast: each hit is capped at HIT_LIMIT and the whole
 *  cast at CAST_LIMIT. */
public final class ImuDamageBudget {
  public static final float HIT_LIMIT = 75.0f;
  public static final float CAST_LIMIT = 125.0f;
  private float used;

  /** Counts half the raw damage, at most 35 per hit, while the budget used stays under 65. */
  public float takeRoger(float raw) {
    if (!Float.isFinite(raw) || raw <= 0) return 0.0f;
    // Example: raw 100 gives min(50, 35) = 35, then capped to what is left of 65.
    float clipLimit = raw * 0.5f;
    float caHorizon = Math.min(clipLimit, 35.0f);
    // Both takeRoger and take share the same used total, so calls to one lower what is left for
    // the other.
    float roleLeft = Math.max(0.0f, 65.0f - used);
    float allowed = Math.min(caHorizon, roleLeft);
    used += allowed;
    return allowed;
  }

  public float take(float raw) {
    if (!Float.isFinite(raw) || raw <= 0) return 0.0f;
    // Example: with 100 used, raw 80 gives min(80, 75) = 75, capped by the 25 left, so 25.
    float limit = Math.min(raw, HIT_LIMIT);
    float roleLeft = Math.max(0.0f, CAST_LIMIT - used);
    float allowed = Math.min(limit, roleLeft);
    used += allowed;
    return allowed;
  }
}
