/*
 * Stops a LegendEntity from harming entities its m_7307_ check accepts. A direct attack it causes
 * is cancelled outright. Its explosions remove those entities, and the LegendEntity itself, from
 * the list of entities the blast affects.
 */
package com.obtevan.demoniclegends;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BlastProtection {

    @SubscribeEvent
    public static void allyHit(LivingAttackEvent event) {
        // Only a LegendEntity returned by the source's m_7639_ triggers this, so every other
        // damage source passes through unchanged.
        if (event.getSource().m_7639_() instanceof LegendEntity owner && owner.m_7307_(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void detonate(ExplosionEvent.Detonate event) {
        if (event.getExplosion().m_252906_() instanceof LegendEntity owner) {
            // Multipart entities are judged by their parent entity
            event.getAffectedEntities().removeIf(entity -> {
                // Swapping a part for its parent means a part of an ally is filtered the same way
                // as the ally itself.
                Entity actual = entity instanceof PartEntity<?> part ? part.getParent() : entity;
                return actual == owner || owner.m_7307_(actual);
            });
        }
    }
}
