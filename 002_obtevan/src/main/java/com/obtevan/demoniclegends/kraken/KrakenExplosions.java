/*
 * Removes the owner and every living entity that is not hostile to it from the hit list of
 * explosions caused by a Kraken arms entity, so barrage blasts only damage enemies. Non-living
 * entities stay in the list.
 */
package com.obtevan.demoniclegends.kraken;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KrakenExplosions {
    @SubscribeEvent public static void allies(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().m_253049_() instanceof KrakenArmsEntity arms)) return;
        LivingEntity owner = arms.owner();
        if (owner == null) return;
        event.getAffectedEntities().removeIf(entity -> entity == owner
            || entity instanceof LivingEntity living && !KrakenArmsEntity.hostile(owner, living));
    }
}
