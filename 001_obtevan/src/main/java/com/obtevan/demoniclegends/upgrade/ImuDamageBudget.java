package com.obtevan.demoniclegends.upgrade;

/** Caps damage per hit and in total across one cast. */
public final class ImuDamageBudget {
    public static final float HIT_LIMIT = 75f;
    public static final float CAST_LIMIT = 125f;
    private float used;
    /** Counts half the raw damage, at most 35 per hit, while the budget used stays under 65. */
    public float takeRoger(float amount) {
        if (!Float.isFinite(amount) || amount <= 0) return 0f;
        // Shares used with take: raw 100 gives min(50, 35) = 35, then capped to what is left of 65.
        float accepted = Math.min(Math.min(amount * 0.5f, 35f), Math.max(0f, 65f - used));
        used += accepted;
        return accepted;
    }
    public float take(float amount) {
        if (!Float.isFinite(amount) || amount <= 0) return 0f;
        // Non-finite or non-positive amounts return 0 and use no budget. With 100 used, take(90)
        // gives min(75, 25) = 25.
        float accepted = Math.min(Math.min(amount, HIT_LIMIT), Math.max(0f, CAST_LIMIT - used));
        used += accepted;
        return accepted;
    }
}
