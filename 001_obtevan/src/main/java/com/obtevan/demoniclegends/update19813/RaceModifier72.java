package com.obtevan.demoniclegends.update19813;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps a single transient attribute modifier, identified by its UUID, in line with the
 * requested amount and operation. An amount of zero removes the modifier.
 */
public final class RaceModifier72 {

    /**
     * Delegates to upsert, which ignores a null instance, so an attribute the player lacks is
     * skipped without error.
     */
    public static void update(Player player, Attribute attribute, UUID id, double contribution, AttributeModifier.Operation operation) {
        upsert(player.m_21051_(attribute), id, contribution, operation);
    }

    /** Remove and rebuild the modifier only when its operation or amount changed. */
    public static void upsert(AttributeInstance instance, UUID id, double contribution, AttributeModifier.Operation operation) {
        // A NaN or infinite contribution is ignored and leaves any existing modifier as it is.
        if (instance == null || !Double.isFinite(contribution)) {
            return;
        }
        AttributeModifier existing = instance.m_22111_(id);
        if (contribution == 0.0D) {
            if (existing != null) {
                instance.m_22120_(id);
            }
            return;
        }
        // Amounts within 1.0E-5 of the current one count as unchanged, so repeated calls with the
        // same value do not rebuild the modifier.
        if (existing != null && existing.m_22217_() == operation
                && Math.abs(existing.m_22218_() - contribution) < 1.0E-5D) {
            return;
        }
        if (existing != null) {
            instance.m_22120_(id);
        }
        // Every modifier made here carries the same name; only the UUID tells them apart.
        instance.m_22118_(new AttributeModifier(id, "newera_race_or_omen", contribution, operation));
    }

    private RaceModifier72() {
    }
}
