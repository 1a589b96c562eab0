/*
 * Maps an entity type's registry id to a fixed max-health target and applies it in fix, then
 * clamps current health to the new maximum. wanted feeds the id into maximum, where 0 means no
 * target and makes fix return false. A true result means the entity has a target, even when the
 * attribute is missing or already correct.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19871.NikaVitals135;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Sets exact max health for specific NPCs. */
public final class Health73 {
    public static double wanted(Entity entity) {
        return maximum(EntityType.m_20613_(entity.m_6095_()).toString());
    }

    public static double maximum(String id) {
        return switch (id) {
            case "demoniclegends:egghead_luffy" -> 550D;
            case "minepiece:luffy_wano_country" -> 450D;
            case "demoniclegends:elbaph_luffy" -> 650D;
            default -> 0D;
        };
    }

    /**
     * Clamps into the range 0 to maximum: current 600 with maximum 550 gives 550, and a negative
     * current gives 0.
     */
    public static float remaining(float current, float maximum) {
        return Math.max(0F, Math.min(current, maximum));
    }

    /** Applies the wanted max health and clamps current health to the resulting maximum. */
    public static boolean fix(LivingEntity npc) {
        double wanted = wanted(npc);
        if (wanted == 0D) return false;
        AttributeInstance attribute =
                npc.m_21051_(Attributes.f_22276_);
        // Returning true here still reports the NPC as having a target, although nothing is
        // changed.
        if (attribute == null) return true;
        float previous = npc.m_21223_();
        // While Nika is active, its own max-health handling takes over.
        if (FormState127.nika(npc) || npc.getPersistentData().m_128471_("NikaActive127")) NikaVitals135.ensure(attribute); else exact(attribute, wanted);
        // The health read before the update is clamped to the m_21233_ value after it, and written
        // back only if it differs, so an NPC never keeps more health than its new maximum.
        float correct = remaining(previous, npc.m_21233_());
        if (correct != previous) npc.m_21153_(correct);
        return true;
    }

    public static void exact(AttributeInstance attribute, double wanted) {
        // The attribute is set only when m_22115_ differs from wanted, so repeated calls from fix
        // do not rewrite it.
        if (attribute.m_22115_() != wanted) {
            attribute.m_22100_(wanted);
        }
    }

    private Health73() {}
}
