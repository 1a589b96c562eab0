/*
 * Keeps three specific entity classes supplied with fixed effect tiers, and passes all living
 * damage through EggheadDamage. trio recognises the three classes. status picks effect levels per
 * class and then calls Gameplay73.egghead for whatever entity it was given. The join and tick
 * handlers call status on the server, once at spawn and then every tenth tick, so effects lasting
 * 300 ticks are refreshed well before they run out.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.egghead19545.EggheadLuffyEntity;
import com.obtevan.demoniclegends.egghead19545.EggheadSanjiEntity;
import com.obtevan.demoniclegends.egghead19545.EggheadZoroEntity;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19526.NpcTuning19526;
import com.obtevan.demoniclegends.update19527.NpcBalance19527;
import com.obtevan.demoniclegends.update19814.Gameplay73;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class EggheadCombat {
    public static boolean trio(Entity e) {
        return e instanceof EggheadLuffyEntity || e instanceof EggheadZoroEntity || e instanceof EggheadSanjiEntity;
    }

    /**
     * Maps a registry id string to a health figure for the three ids listed; any other id,
     * including an empty one, yields 0.
     */
    public static double hp(String id) {
        return switch (id) {
            case "demoniclegends:egghead_luffy" -> 550;
            case "demoniclegends:egghead_zoro" -> 400;
            case "demoniclegends:egghead_sanji" -> 360;
            default -> 0;
        };
    }

    /**
     * Re-adds the effect only when it is absent, has a lower amplifier than level, or has fewer
     * than 60 ticks left, so the 10-tick refresh loop does not add it on every call. The new
     * instance lasts 300 ticks with both boolean flags false.
     */
    private static void boost(LivingEntity entity, MobEffect effect, int level) {
        MobEffectInstance old = entity.m_21124_(effect);
        if (old == null || old.m_19564_() < level || old.m_19557_() < 60) {
            entity.m_7292_(new MobEffectInstance(effect, 300, level, false, false));
        }
    }

    public static void status(LivingEntity entity) {
        if (entity instanceof EggheadLuffyEntity) {
            MobEffectInstance gear = entity.m_21124_(MinepieceModMobEffects.GEAR.get());
            // A GEAR effect at amplifier exactly 4 moves Luffy to the higher value of each pair
            // below; any other amplifier, or no GEAR, uses the lower one.
            boolean fourth = gear != null && gear.m_19564_() == 4;
            boost(entity, MobEffects.f_19600_, fourth ? 30 : 26);
            boost(entity, MobEffects.f_19606_, 3);
            boost(entity, MinepieceModMobEffects.ARMAMENT_HAKI.get(), fourth ? 11 : 10);
            boost(entity, MinepieceModMobEffects.OBSERVATION_HAKI.get(), fourth ? 11 : 10);
            // Derives the SOVEREIGN_HAKI level from the first effect's actual amplifier, which may
            // be above the level just requested. Example: amplifier 26 gives 27 × .25 = 6.75, plus
            // 2 = 8.75, floored to 8; amplifier 30 gives 9.75, floored to 9. The min caps the
            // scaled part at 9, so the level never goes above 11.
            double sovereign = Math.min((entity.m_21124_(MobEffects.f_19600_).m_19564_() + 1) * .25, 9)
                    + 2;
            boost(entity, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), (int) Math.floor(sovereign));
        } else if (entity instanceof EggheadSanjiEntity) {
            boost(entity, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 8);
            boost(entity, MinepieceModMobEffects.OBSERVATION_HAKI.get(), 9);
            NpcTuning19526.exact(entity, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 6);
        } else if (entity instanceof EggheadZoroEntity) {
            NpcBalance19527.haki(entity, 10, 10, 9);
            NpcTuning19526.exact(entity, StandaloneEffects.INFUSION.get(), 0);
        }
        // Runs after the class branch, and also for an entity outside the three classes if status
        // is called with one directly.
        Gameplay73.egghead(entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        // Only living members of the three classes on a non-client level are handled; every other
        // entity passes untouched.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity entity && trio(entity)) status(entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // The modulo on f_19797_ limits status to every tenth value of that counter.
        if (!entity.m_9236_().f_46443_ && trio(entity) && entity.f_19797_ % 10 == 0) status(entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // Lowest priority, so the amount is scaled after other listeners have changed it;
        // EggheadDamage.amount returns it unchanged when no link is found.
        event.setAmount(EggheadDamage.amount(event.getEntity(), event.getSource(), event.getAmount()));
    }
}
