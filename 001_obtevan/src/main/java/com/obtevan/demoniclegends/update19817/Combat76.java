/*
 * A server-side tick hook that enforces fixed stats on specific mobs. Every 20 ticks it pins max
 * health for killingham and PrimeRyumaEntity, applies Roger effects to the latter, and resets a
 * value and removes a step modifier on Gorosei elders. Every tick it starts Zoro's Ashura state at
 * low health. Health pinning goes through health, which strips modifiers and keeps the health
 * fraction.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.egghead19545.EggheadZoroEntity;
import com.obtevan.demoniclegends.update1988.PrimeRyumaEntity;
import com.obtevan.demoniclegends.upgrade.ElbaphZoroEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "demoniclegends"
)
public final class Combat76 {
    private static final UUID STEP = UUID.fromString("19817000-0000-4000-8000-000000000004");

    public static String id(Entity entity) {
        return EntityType.m_20613_(entity.m_6095_()).m_135815_();
    }

    public static boolean elder(Entity entity) {
        return Elders76.gorosei(entity);
    }

    /**
     * Fissa la vita massima al valore dato, rimuovendo i modificatori e mantenendo la percentuale di vita.
     * @param entity
     * @param target
     */
    public static void health(LivingEntity entity, double target) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        if (attribute != null) {
            // Work is skipped only when the base is within 0.01 of target and no modifiers remain,
            // so once settled the repeated calls change nothing.
            boolean notMatching = !(Math.abs(attribute.m_22115_() - target) < 0.01);
            if (notMatching || !attribute.m_22122_().isEmpty()) {
                // The fraction is taken before any change, and max(1, ...) avoids dividing by a
                // zero max health.
                double progress = (double)entity.m_21223_() / (double)Math.max(1.0F, entity.m_21233_());
                // Modifiers are copied first so that removing them does not alter the collection
                // being iterated.
                Iterator iterator = List.copyOf(attribute.m_22122_()).iterator();

                while(iterator.hasNext()) {
                    AttributeModifier modifier = (AttributeModifier)iterator.next();
                    attribute.m_22120_(modifier.m_22209_());
                }

                attribute.m_22100_(target);
                // At 50 of 100 health with target 400 the result is 200; a fraction above 1 is
                // capped, and health never falls below 1.
                entity.m_21153_((float)Math.max(1.0, target * Math.min(1.0, progress)));
            }
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_9236_().f_46443_ && entity.m_6084_()) {
            // These corrections run once per second; the Ashura check below runs on every tick.
            if (entity.f_19797_ % 20 == 0) {
                if (id(entity).equals("killingham")) {
                    health(entity, 400.0);
                }

                if (entity instanceof PrimeRyumaEntity) {
                    health(entity, 1049.0);
                    MinePieceCombat.applyRogerEffects(entity);
                }

                if (elder(entity)) {
                    if (entity.m_274421_() != 4.0F) {
                        entity.m_274367_(4.0F);
                    }

                    AttributeInstance step = entity.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
                    // Only the modifier with the STEP id is removed, and only when present.
                    if (step != null && step.m_22111_(STEP) != null) {
                        step.m_22120_(STEP);
                    }
                }
            }

            if ((entity instanceof ElbaphZoroEntity || entity instanceof EggheadZoroEntity) && CombatPolicy76.ashura(entity.m_21223_(), entity.m_21233_())) {
                ZoroAshura76.tick(entity);
            }

        }
    }

    public static double baseHealth(double value, String id) {
        // Returns the fixed base for the killingham and dragon ids, and value unchanged for any
        // other id.
        return id.equals("killingham") ? 400.0 : (id.equals("dragon") ? 500.0 : value);
    }

    private Combat76() {
    }
}
