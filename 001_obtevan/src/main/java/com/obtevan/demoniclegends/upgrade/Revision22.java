/*
 * Combat tweaks driven by Forge events, plus small predicates. Hurt damage is halved when the
 * responsible entity passes SommersBalance.sommers and raised by a quarter for the three Elbaph
 * types. The Elbaph Zoro and Sanji entities keep a haoshoku_infusion effect topped up, and
 * Killingham has its max health held at 400. imuPaused is the pause check that
 * Revision20.prioritize consults; aiBlocked and formScale are further checks exposed as public
 * statics.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Revision22 {

    public static boolean elbaph(Entity entity) {
        return entity instanceof ElbaphZoroEntity || entity instanceof ElbaphSanjiEntity
                || entity instanceof ElbaphLuffyEntity;
    }

    /**
     * Prefers the logical attacker. Without one, a projectile is credited to its owner, which may
     * be null, and any other direct entity is returned as is.
     */
    public static Entity source(Entity direct, Entity logical) {
        if (logical != null)
            return logical;
        return direct instanceof Projectile projectile ? projectile.m_19749_()
                : direct;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingHurtEvent event) {
        Entity actor = source(event.getSource().m_7640_(),
                event.getSource().m_7639_());
        // Both multipliers stack when both checks pass: 10 becomes 5, then 6.25.
        if (SommersBalance.sommers(actor))
            event.setAmount(event.getAmount() * .5F);
        if (elbaph(actor))
            event.setAmount(event.getAmount() * 1.25F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !entity.m_6084_())
            return;
        if (entity instanceof ElbaphZoroEntity
                || entity instanceof ElbaphSanjiEntity) {
            MobEffect conqueror = ForgeRegistries.MOB_EFFECTS.getValue(
                    new ResourceLocation("demoniclegends", "haoshoku_infusion"));
            // An effect missing from the registry is skipped without error.
            if (conqueror != null) {
                var active = entity.m_21124_(conqueror);
                // Refreshed once fewer than 40 ticks remain, back to 160 ticks at level 0 with
                // ambient and particles off, so it never lapses between refreshes.
                if (active == null || active.m_19557_() < 40)
                    entity.m_7292_(
                            new MobEffectInstance(conqueror, 160, 0, false, false));
            }
        }
        if (NightmareSummoning.killingham(entity)) {
            AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
            // The .01 tolerance keeps this from running on every tick once the base value is 400.
            if (health != null
                    && Math.abs(health.m_22115_() - 400D) > .01D) {
                // Current health keeps its fraction. For example, 50 of 100 gives a ratio of 0.5
                // and becomes 200 of 400 after the change. Math.max guards against dividing by a
                // max of zero.
                float ratio = entity.m_21223_()
                        / Math.max(1F, entity.m_21233_());
                health.m_22100_(400D);
                entity.m_21153_(Math.min(400F, entity.m_21233_() * ratio));
            }
        }
    }

    public static boolean imuPaused(ImuEntity imu) {
        return IcePrison.frozen(imu)
                || imu.getPersistentData().m_128471_("LegendsPossessionBody");
    }

    public static boolean aiBlocked(Entity entity) {
        return IcePrison.frozen(entity) || Possession.controlled(entity)
                || entity != null && (entity.getPersistentData().m_128471_("LegendsPossessionBody")
                        || entity instanceof ImuEntity imu && imu.avatar());
    }

    /**
     * Example: a base of 2 gives 3 when transformed and 2 otherwise.
     */
    public static float formScale(ImuEntity imu, float base) {
        return base * (imu.transformed() ? 1.5F : 1F);
    }

}
