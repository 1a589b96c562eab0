/*
 * Builds and maintains the stats of Elbaph crew entities from their ElbaphCrewProfile.
 * attributes() supplies registration defaults, and dimensions() scales the hitbox by the SIZE
 * attribute. initialize() resets size and health and then calls tick(). tick() re-applies empty
 * hands, a one-time health rescale, a damage modifier and long-lasting effects. initialize(),
 * tick() and nativeStatus() do nothing client-side, and the entity must implement ElbaphCrewMember
 * because tick() and initialize() cast to it.
 */
package com.obtevan.demoniclegends.elbaph;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ElbaphCrewStatus {
    private ElbaphCrewStatus() {
    }

    /**
     * Amplifiers for the armament haki effect; JINBE falls to the default of 1 here and in
     * observation().
     */
    public static int armament(ElbaphCrewProfile profile) {
        return switch (profile) {
            case ROBIN, BROOK -> 3;
            case FRANKY -> 4;
            case CHOPPER -> 2;
            case NAMI, USOPP -> 1;
            default -> 1;
        };
    }

    public static int observation(ElbaphCrewProfile profile) {
        return switch (profile) {
            case ROBIN, NAMI -> 3;
            case BROOK -> 4;
            case FRANKY, CHOPPER -> 2;
            case USOPP -> 5;
            default -> 1;
        };
    }

    /**
     * Health multiplier: ROBIN's 140 becomes 175, while JINBE stays at 275.
     */
    private static double buff(ElbaphCrewProfile profile) {
        return profile == ElbaphCrewProfile.JINBE ? 1.0 : 1.25;
    }

    private static final UUID DAMAGE = UUID.fromString("19000000-0000-4000-8000-000000000001");

    private static void buffDamage(LivingEntity entity, ElbaphCrewProfile profile) {
        AttributeInstance damage = entity.m_21051_(Attributes.f_22281_);
        if (damage == null || profile == ElbaphCrewProfile.JINBE || damage.m_22111_(DAMAGE) != null)
            return;
        // MULTIPLY_TOTAL with 0.25 scales the final damage by 1.25, so FRANKY's 15 becomes 18.75
        // when no other modifiers apply; the fixed UUID lets the check above add it only once.
        damage.m_22125_(new AttributeModifier(
                DAMAGE, "Elbaph crew training", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public static AttributeSupplier.Builder attributes(AttributeSupplier.Builder builder, ElbaphCrewProfile profile) {
        // Every Minepiece attribute gets its default, so initialize() can set SIZE without a null
        // check. Damage stays unbuffed here because tick() adds the modifier.
        for (var attribute : MinepieceModAttributes.REGISTRY.getEntries())
            builder.m_22266_(attribute.get());
        return builder.m_22268_(Attributes.f_22276_, profile.health * buff(profile))
                .m_22268_(Attributes.f_22281_, profile.damage)
                .m_22268_(Attributes.f_22277_, 32)
                .m_22268_(MinepieceModAttributes.SIZE.get(), 1);
    }

    public static EntityDimensions dimensions(LivingEntity entity, ElbaphCrewProfile profile) {
        float scale = 1.0F;
        // Falls back to scale 1 when there is no attribute map yet or it lacks SIZE; CHOPPER at
        // SIZE 2 measures 1.35 by 2.16.
        if (entity.m_21204_() != null && entity.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get())) {
            scale = (float) entity.m_21051_(MinepieceModAttributes.SIZE.get()).m_22135_();
        }
        return new EntityDimensions(profile.width, profile.height, false).m_20388_(scale);
    }

    public static void initialize(LivingEntity entity) {
        if (entity.m_9236_().f_46443_)
            return;
        ElbaphCrewProfile profile = ((ElbaphCrewMember) entity).elbaphProfile();
        entity.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(1);
        entity.m_21051_(Attributes.f_22276_).m_22100_(profile.health * buff(profile));
        entity.m_21153_((float) (profile.health * buff(profile)));
        entity.m_6210_();
        // These four get strength_mob one above their profile strength, so ROBIN's 4 is stored as
        // 5.
        if (profile == ElbaphCrewProfile.ROBIN || profile == ElbaphCrewProfile.NAMI
                || profile == ElbaphCrewProfile.CHOPPER || profile == ElbaphCrewProfile.USOPP) {
            entity.getPersistentData().m_128347_("strength_mob", profile.strength + 1);
        }
        tick(entity);
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_ || !entity.m_6084_())
            return;
        CrewRelations.emptyHands(entity);
        ElbaphCrewProfile profile = ((ElbaphCrewMember) entity).elbaphProfile();
        // Runs once per entity, marked by the ElbaphTraining190 flag: health keeps its share of
        // the maximum, so NAMI at 60 of 120 becomes 75 of 150. Math.max keeps the divisor at least
        // 1.
        if (profile != ElbaphCrewProfile.JINBE && !entity.getPersistentData().m_128471_("ElbaphTraining190")) {
            float previous = entity.m_21233_();
            float ratio = entity.m_21223_() / Math.max(1.0F, previous);
            entity.m_21051_(Attributes.f_22276_).m_22100_(profile.health * buff(profile));
            entity.m_21153_(entity.m_21233_() * ratio);
            entity.getPersistentData().m_128379_("ElbaphTraining190", true);
        }
        buffDamage(entity, profile);
        // strength() only raises the amplifier, so a higher one set through nativeStatus()
        // survives, while exact() below also lowers.
        strength(entity, ((ElbaphCrewMember) entity).elbaphProfile().strength);
        exact(entity, MobEffects.f_19606_, 1);
        exact(entity, MinepieceModMobEffects.ARMAMENT_HAKI.get(), armament(profile));
        exact(entity, MinepieceModMobEffects.OBSERVATION_HAKI.get(), observation(profile));
    }

    public static void nativeStatus(Entity entity, double value) {
        if (!(entity instanceof LivingEntity living) || living.m_9236_().f_46443_)
            return;
        // A negative value leaves Strength to the profile; otherwise it is truncated, so 3.9 gives
        // 3, and tick() raises it back to the profile strength if lower.
        if (value >= 0)
            strength(living, (int) value);
        tick(living);
    }

    private static void strength(LivingEntity entity, int amplifier) {
        MobEffectInstance effect = entity.m_21124_(MobEffects.f_19600_);
        // Re-adds the effect only when it is missing, weaker than asked, or within 40 ticks of
        // ending; the new one lasts Integer.MAX_VALUE ticks with particles hidden.
        if (effect == null || effect.m_19564_() < amplifier || effect.m_19557_() < 40) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, amplifier, false, false));
        }
    }

    private static void exact(LivingEntity entity, MobEffect mobEffect, int amplifier) {
        MobEffectInstance effect = entity.m_21124_(mobEffect);
        // A differing level, higher or lower, is removed first so the amplifier ends exactly as
        // given.
        if (effect != null && effect.m_19564_() != amplifier) {
            entity.m_21195_(mobEffect);
            effect = null;
        }
        if (effect == null || effect.m_19557_() < 40) {
            entity.m_7292_(new MobEffectInstance(mobEffect, Integer.MAX_VALUE, amplifier, false, false));
        }
    }
}
