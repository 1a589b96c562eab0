/*
 * Runs a one-time health migration on the server for non-avatar legend entities, and marks each
 * one with a persistent flag so that later ticks return at once.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class UpgradeEvents {
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LegendEntity entity)
                || entity.m_9236_().f_46443_ || entity.avatar()
                || entity.getPersistentData().m_128471_("V17DurabilityMigrated")) return;
        // One-time raise of the old max health, keeping the current health ratio
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        // Only an unchanged 600 value is raised; e.g. 300 of 600 health (ratio 0.5) becomes 405 of
        // 810 for Loki, or 450 of 900 for Nidhogg. The max(1, ...) keeps the ratio from dividing
        // by zero.
        if ((entity.profile() == Profile.LOKI || entity.profile() == Profile.NIDHOGG)
                && Math.abs(health.m_22115_() - 600) < .01) {
            float ratio = entity.m_21223_() / Math.max(1, entity.m_21233_());
            health.m_22100_(entity.profile() == Profile.LOKI ? 810 : 900);
            entity.m_21153_(entity.m_21233_() * ratio);
        }
        // Set even when nothing changed, so entities of other profiles are also checked only once.
        entity.getPersistentData().m_128379_("V17DurabilityMigrated", true);
    }
}
