package com.obtevan.demoniclegends.upgrade;

/** Caps damage per hit and in total across one cast. */
public final class ImuDamageBudget {
    public static final float HIT_LIMIT = 75f;
    public static final float CAST_LIMIT = 125f;
    private float used;
    public float take(float amount) {
        if (!Float.isFinite(amount) || amount <= 0) return 0f;
        // Non-finite or non-positive amounts return 0 and use no budget. With 100 used, take(90)
        // gives min(75, 25) = 25.
        float accepted = Math.min(Math.min(amount, HIT_LIMIT), Math.max(0f, CAST_LIMIT - used));
        used += accepted;
        return accepted;
    }
}
