/*
 * Pure rules for the form. Entering needs health at most 20% of a positive, finite maximum, e.g.
 * 20 of 100 passes while 20.1 and 0 fail. Berserk holds only while game time is before expiresAt.
 */
package com.obtevan.demoniclegends.update19867;

public final class FormPolicy127 {
    public static final int BERSERK_TICKS = 1_200;

    private FormPolicy127() {}

    public static boolean enter(
            boolean form,
            boolean alive,
            boolean suppressed,
            float health,
            float maxHealth
    ) {
        return form && alive && !suppressed
                && Float.isFinite(health) && Float.isFinite(maxHealth)
                && maxHealth > 0.0f && health > 0.0f
                && health <= maxHealth * 0.20f;
    }

    public static boolean berserk(boolean enabled, long gameTime, long expiresAt) {
        return enabled && gameTime < expiresAt;
    }

    public static float damage(float source, boolean outgoing, boolean incoming) {
        if (source <= 0.0f || !Float.isFinite(source)) return source;
        // Damage doubles only when incoming is set without outgoing; non-positive or non-finite
        // amounts are returned unchanged.
        int owner = !outgoing && incoming ? 2 : 1;
        return source * owner;
    }
}
