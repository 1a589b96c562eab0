/*
 * Decides who may hold the infusion effect and keeps it up each living tick on the server. Server
 * players are judged by Haki82. Other entities need sovereign_haki with m_19564_() of 8 or more,
 * an armament attribute of at least 9, and no block from SeaWeakness. The tick handler strips the
 * effect from players who fail that check and, when Burst91 allows, sends black thunder particles.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19832.Burst91;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

// Infusion effect: eligibility, the player toggle and the per-tick upkeep.
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Infusion {
    public static boolean eligible(net.minecraft.world.entity.LivingEntity entity) {
        if (entity instanceof net.minecraft.server.level.ServerPlayer player)
            return Haki82.eligibleInfusion(player);
        net.minecraft.world.effect.MobEffectInstance haki = entity
                .m_21124_(com.obtevan.demoniclegends.MinePieceBridge.effect("sovereign_haki"));
        net.minecraft.world.entity.ai.attributes.Attribute armament =
                net.mcreator.minepiece.init.MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
        // m_21051_ is checked first, so entities without the armament attribute fail before its
        // value is read.
        return haki != null && haki.m_19564_() >= 8 && entity.m_21051_(armament) != null
                && entity.m_21133_(armament) >= 9.0
                && !SeaWeakness.blocked(entity);
    }

    public static void toggle(net.minecraft.server.level.ServerPlayer player) {
        Haki82.infusionKey(player);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void tick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        net.minecraft.world.entity.LivingEntity entity = event.getEntity();
        // Runs only on server levels, for entities where m_6084_() holds and the infusion effect
        // is present.
        if (!(entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
                || !entity.m_6084_()
                || !entity.m_21023_(StandaloneEffects.INFUSION.get()))
            return;
        // Players who are no longer eligible lose the effect, checked once a second.
        if (entity instanceof net.minecraft.server.level.ServerPlayer player
                && entity.f_19797_ % 20 == 0 && !eligible(player)) {
            // Only players are rechecked here, and removal ends the tick, so no particles are sent
            // that tick.
            entity.m_21195_(StandaloneEffects.INFUSION.get());
            return;
        }
        // Burst91.wearParticles can turn off the particles without touching the effect.
        if (!Burst91.wearParticles(entity))
            return;
        // Every 10 ticks, sends 4 particles at the entity's x, at m_20186_() plus 0.6 of
        // m_20206_(), and at its z. The offsets are half of m_20205_(), 0.4 and half of
        // m_20205_(), and the last argument is 0.01.
        if (entity.f_19797_ % 10 == 0)
            CosmeticParticles.send(level,
                    net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK
                            .get(),
                    entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6,
                    entity.m_20189_(), 4, entity.m_20205_() * 0.5, 0.4,
                    entity.m_20205_() * 0.5, 0.01);
    }
}
