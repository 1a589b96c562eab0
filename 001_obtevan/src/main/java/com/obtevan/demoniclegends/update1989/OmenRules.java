package com.obtevan.demoniclegends.update1989;

/** Pure threshold rule for awakening the omen armor at half health or below. */
public final class OmenRules {
    /**
     * Example: with max 40, health 20 or less awakens, but 0 does not. NaN or infinite values
     * never awaken.
     */
    public static boolean awaken(float health, float maxHealth, boolean broken, boolean enabled) {
        return !broken && enabled && Float.isFinite(health) && Float.isFinite(maxHealth)
                && maxHealth > 0F && health > 0F && health <= maxHealth * 0.5F;
    }

    private OmenRules() {
    }
}
