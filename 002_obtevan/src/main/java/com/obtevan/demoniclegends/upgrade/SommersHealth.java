/*
 * Keeps Sommers' base max health at 300 on the server while keeping its current health fraction.
 */
package com.obtevan.demoniclegends.upgrade;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Keeps Sommers' base max health at 300 while preserving its health fraction. */
public final class SommersHealth {
    public static final double BASE_HEALTH = 300.0D;

    public static void normalize(LivingEntity entity) {
        // Acts only on the server, for a living Sommers.
        if (!(entity.m_9236_().f_46443_ || !entity.m_6084_() || !SommersBalance.sommers(entity))) {
            AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
            // The 1.0E-3 tolerance skips entities already at 300, so health is not reset every
            // tick.
            if (health == null || Math.abs(health.m_22115_() - BASE_HEALTH) < 1.0E-3D) return;
            // The floor of 1 avoids dividing by zero; e.g. 150 of 600 gives a fraction of 0.25.
            float fraction = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
            health.m_22100_(BASE_HEALTH);
            // Reapplies the fraction to the new maximum, e.g. 0.25 of 300 is 75 with no modifiers,
            // capped at the maximum.
            entity.m_21153_(Math.min(entity.m_21233_(), entity.m_21233_() * fraction));
        }
    }
}
