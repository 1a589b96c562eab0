/*
 * Lets a player switch a permanent Infusion effect on and off, and re-validates holders on every
 * living tick. eligible() requires the sovereign_haki effect at amplifier 8 or more, the armament
 * haki level attribute present at 9 or more, and no SeaWeakness block. The tick handler runs only
 * on the server for living holders: players are rechecked every 20 ticks and lose the effect when
 * they no longer qualify, and every 10 ticks black thunder particles are sent around the holder.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Toggles Haoshoku Infusion and shows its particles on the holder. A player must keep Supreme King
 * and Armament level 9 or the effect is removed.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Infusion {
    public static boolean eligible(LivingEntity entity) {
        MobEffectInstance sovereign = entity.m_21124_(MinePieceBridge.effect("sovereign_haki"));
        Attribute armament = (Attribute)MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get();
        // Presence of the attribute is checked before its value is read, so entities without it
        // simply fail.
        return sovereign != null && sovereign.m_19564_() >= 8 && entity.m_21051_(armament) != null
                && entity.m_21133_(armament) >= 9.0 && !SeaWeakness.blocked(entity);
    }

    public static void toggle(ServerPlayer player) {
        // Dead players and spectators are ignored.
        if (!player.m_6084_() || player.m_5833_()) return;
        MobEffect infusion = (MobEffect)StandaloneEffects.INFUSION.get();
        // A second toggle removes the effect without checking eligibility.
        if (player.m_21023_(infusion)) {
            player.m_21195_(infusion);
            return;
        }
        if (!eligible(player)) {
            // The true flag shows the refusal in the action bar rather than in chat.
            player.m_5661_(Component.m_237113_("Haoshoku Infusion requires Supreme King and Armament level 9."), true);
            return;
        }
        // The Integer.MAX_VALUE duration keeps the effect until it is removed. It is not ambient,
        // shows no particles and shows its icon.
        player.m_7292_(new MobEffectInstance(infusion, Integer.MAX_VALUE, 0, false, false, true));
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_()
                || !entity.m_21023_((MobEffect)StandaloneEffects.INFUSION.get())) return;
        // Only players are rechecked, once every 20 ticks; other entities keep the effect until
        // something else removes it.
        if (entity instanceof ServerPlayer player && entity.f_19797_ % 20 == 0 && !eligible(player)) {
            entity.m_21195_((MobEffect)StandaloneEffects.INFUSION.get());
            return;
        }
        // Sends four particles every 10 ticks at 60% of the holder's height, spread over half its
        // width horizontally. A tick that passes the 20-tick check also sends particles, since
        // every multiple of 20 is a multiple of 10.
        if (entity.f_19797_ % 10 == 0) CosmeticParticles.send(level, (SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.6, entity.m_20189_(), 4,
                entity.m_20205_() * 0.5, 0.4, entity.m_20205_() * 0.5, 0.01);
    }
}
