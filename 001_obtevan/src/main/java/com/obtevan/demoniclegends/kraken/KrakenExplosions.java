package com.obtevan.demoniclegends.kraken;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps explosions caused by the arms from hitting their owner or entities the owner is not hostile to. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KrakenExplosions {
    @SubscribeEvent
    public static void allies(ExplosionEvent.Detonate event) {
        // Only explosions whose source is the arms entity are filtered.
        if (!(event.getExplosion().m_253049_() instanceof KrakenArmsEntity arms)) return;
        LivingEntity owner = arms.owner();
        // If the owner cannot be resolved nothing is removed; non-living entities always stay
        // affected.
        if (owner != null) event.getAffectedEntities().removeIf(entity -> entity == owner
                || entity instanceof LivingEntity living && !KrakenArmsEntity.hostile(owner, living));
    }
}
