/*
 * Raises a mob's movement speed to at least 0.30 with one additive modifier under a fixed UUID,
 * and changes the modifier only when the amount it needs has changed.
 */
package com.obtevan.demoniclegends.update19832;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DavySpeed91 {
    private static final UUID SPEED = UUID.fromString("b3af0372-3437-4cb4-9ec2-bfbce197a632");
    /**
     * A reading of 0.25 gives 0.05, one of 0.35 or more gives 0, and a NaN or infinite reading
     * gives 0.
     */
    public static double extra(double current) { return Double.isFinite(current) ? Math.max(0.0, 0.30 - current) : 0.0; }
    public static void apply(Mob mob) {
        AttributeInstance instance = mob.m_21051_(Attributes.f_22279_);
        if (instance == null) return;
        double extra = extra(instance.m_22115_());
        AttributeModifier modifier = instance.m_22111_(SPEED);
        // A modifier already within 1e-8 of the needed amount is left alone, so repeated calls do
        // not churn it.
        if (modifier != null && Math.abs(modifier.m_22218_() - extra) < 1e-8) return;
        if (modifier != null) instance.m_22120_(SPEED);
        // The old modifier is removed first; when the extra is zero nothing replaces it.
        if (extra > 0.0) instance.m_22118_(new AttributeModifier(SPEED, "New Era Davy travel speed", extra,
            AttributeModifier.Operation.ADDITION));
    }
    private DavySpeed91() {}
}
