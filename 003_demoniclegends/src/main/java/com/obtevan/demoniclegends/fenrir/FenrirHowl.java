/*
 * Decides whether a target counts as a weak marine, pirate or bandit for the howl.
 */
package com.obtevan.demoniclegends.fenrir;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class FenrirHowl {
    public static boolean weakFaction(LivingEntity user, LivingEntity target) {
        var typeKey = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        String path = typeKey == null ? "" : typeKey.m_135815_();
        var data = target.getPersistentData();

        // Faction comes from boolean or positive numeric persistent tags, or from the entity
        // type's id path; a type with no id leaves only the tags.
        boolean faction = data.m_128471_("Marine") || data.m_128459_("Marine") > 0D
                || data.m_128459_("Pirate") > 0D || data.m_128471_("Pirate")
                || data.m_128471_("Bandit") || path.contains("marine")
                || path.contains("pirate") || path.contains("bandit");
        int userTier = user.m_21124_(MobEffects.f_19600_) == null
                ? 0 : user.m_21124_(MobEffects.f_19600_).m_19564_();
        int targetTier = target.m_21124_(MobEffects.f_19600_) == null
                ? 0 : target.m_21124_(MobEffects.f_19600_).m_19564_();

        // The target also needs max health below 150, a lower amplifier of this effect than the
        // larger of 12 and the user's, and no boss status. With a user at 15 and a target at 13,
        // the check passes.
        return faction && target.m_21233_() < 150F
                && targetTier < Math.max(12, userTier)
                && !FenrirSpace.boss(target);
    }

    private FenrirHowl() {
    }
}
