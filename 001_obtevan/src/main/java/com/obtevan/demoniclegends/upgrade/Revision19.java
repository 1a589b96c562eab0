/*
 * Event handlers for legends and nightmares. Every tick, a ROCKS legend gets a one-time max health
 * of 500 with its health ratio kept, and a LOKI legend activates haki every 20 ticks. Damage from
 * a ROCKS legend is halved, and serpent nightmares are removed when they join a level on the
 * server.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareKind;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Revision19 {
    /**
     * A null or non-legend entity gives false, so damage source entities can be passed in
     * directly.
     */
    public static boolean rocks(Entity entity) {
        return entity instanceof LegendEntity legend
                && legend.profile() == Profile.ROCKS;
    }

    // One-time raise of the max health, keeping the current health ratio.
    public static void health(LegendEntity legend) {
        // Runs once per entity, because the V19RocksHealth flag in persistent data is set
        // afterwards and checked here.
        if (!rocks(legend) || legend.m_9236_().f_46443_
                || legend.getPersistentData().m_128471_("V19RocksHealth"))
            return;
        // For example, 150 of 300 gives 0.5. m_21233_ is read again after the base change, so the
        // new health is 250 only when no modifiers alter the max.
        float ratio = legend.m_21223_() / Math.max(1f, legend.m_21233_());
        legend.m_21051_(Attributes.f_22276_).m_22100_(500d);
        legend.m_21153_(legend.m_21233_() * ratio);
        legend.getPersistentData().m_128379_("V19RocksHealth", true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingHurtEvent event) {
        // Halves the amount when the attacker, the direct entity, or a projectile's owner is a
        // ROCKS legend. Lowest priority applies the halving after other listeners have set the
        // amount.
        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        if (rocks(attacker) || rocks(direct) || direct instanceof Projectile projectile
                && rocks(projectile.m_19749_())) event.setAmount(event.getAmount() * .5f);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_
                && event.getEntity() instanceof NightmareEntity monster
                && monster.kind() == NightmareKind.SERPENT) {
            // The entity is removed as well as having its join cancelled.
            monster.m_146870_();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof LegendEntity legend) {
            health(legend);
            // The check fires when f_19797_ is a multiple of 20.
            if (legend.profile() == Profile.LOKI && legend.f_19797_ % 20 == 0)
                LokiHaki.activate(legend);
        }
    }
}
