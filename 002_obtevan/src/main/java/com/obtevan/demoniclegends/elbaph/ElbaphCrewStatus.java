/*
 * Shared status logic for every Elbaph crew entity, keyed by the profile read through
 * ElbaphCrewMember. attributes builds each type's attribute set, initialize resets stats on spawn,
 * tick keeps strength and three fixed effects in place around each entity's m_6075_, and
 * dimensions derives the box from profile size and SIZE. initialize, tick and nativeStatus return
 * early when m_9236_().f_46443_ is set.
 */
package com.obtevan.demoniclegends.elbaph;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

public final class ElbaphCrewStatus {

	private ElbaphCrewStatus() {

	}

	/**
	 * Each registry entry is added before the values are set, and initialize reads SIZE without a
	 * null check; f_22277_ is 32.0 for every profile.
	 */
	public static AttributeSupplier.Builder attributes(AttributeSupplier.Builder builder,
			ElbaphCrewProfile profile) {

		for (RegistryObject<Attribute> attribute : MinepieceModAttributes.REGISTRY.getEntries()) {

			builder.m_22266_(attribute.get());
		}

		return builder.m_22268_(Attributes.f_22276_, profile.health).m_22268_(Attributes.f_22281_, profile.damage)

				.m_22268_(Attributes.f_22277_, 32.0D).m_22268_(MinepieceModAttributes.SIZE.get(), 1.0D);
	}

	/**
	 * Scale stays 1.0 when the attribute map is null or lacks SIZE, else the SIZE value goes to
	 * m_20388_.
	 */
	public static EntityDimensions dimensions(LivingEntity entity, ElbaphCrewProfile profile) {

		float scale = 1.0F;

		if (entity.m_21204_() != null && entity.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get())) {

			scale = (float) entity.m_21051_(MinepieceModAttributes.SIZE.get()).m_22135_();
		}

		return new EntityDimensions(profile.width, profile.height, false).m_20388_(scale);
	}

	/**
	 * The entity must implement ElbaphCrewMember or the cast fails; strength_mob is strength plus
	 * one, so ROBIN's 4 is stored as 5.
	 */
	public static void initialize(LivingEntity entity) {

		if (entity.m_9236_().f_46443_) {

			return;
		}

		ElbaphCrewProfile profile = ((ElbaphCrewMember) entity).elbaphProfile();

		entity.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(1.0D);

		entity.m_21051_(Attributes.f_22276_).m_22100_(profile.health);

		entity.m_21153_((float) profile.health);

		entity.m_6210_();

		if (profile == ElbaphCrewProfile.ROBIN || profile == ElbaphCrewProfile.NAMI
				|| profile == ElbaphCrewProfile.CHOPPER || profile == ElbaphCrewProfile.USOPP) {

			entity.getPersistentData().m_128347_("strength_mob", profile.strength + 1);
		}

		if (profile == ElbaphCrewProfile.BROOK && entity.m_21205_().m_41619_()) {

			entity.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(MinepieceModItems.BROOK_SWORD.get()));
		}

		tick(entity);
	}

	public static void tick(LivingEntity entity) {

		if (entity.m_9236_().f_46443_ || !entity.m_6084_()) {

			return;
		}

		ElbaphCrewProfile profile = ((ElbaphCrewMember) entity).elbaphProfile();

		strength(entity, profile.strength);

		exact(entity, MobEffects.f_19606_, 1);

		exact(entity, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 1);

		exact(entity, MinepieceModMobEffects.OBSERVATION_HAKI.get(), 1);
	}

	/**
	 * Negative strength skips the extra step but still runs tick, and the cast truncates 6.9 to 6.
	 * As strength only raises levels, passing 10 to a BROOK (profile 4) leaves amplifier 10 in
	 * place.
	 */
	public static void nativeStatus(Entity target, double strength) {

		if (!(target instanceof LivingEntity entity) || entity.m_9236_().f_46443_) {

			return;
		}

		if (strength >= 0.0D) {

			strength(entity, (int) strength);
		}

		tick(entity);
	}

	/**
	 * A stronger instance is kept while its m_19557_ is 40 or more.
	 */
	private static void strength(LivingEntity entity, int amplifier) {

		MobEffectInstance existing = entity.m_21124_(MobEffects.f_19600_);

		if (existing == null || existing.m_19564_() < amplifier || existing.m_19557_() < 40) {

			entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
					Integer.MAX_VALUE, amplifier, false, false));
		}
	}

	// Keeps the effect at exactly the given amplifier, replacing any other level.
	private static void exact(LivingEntity entity, MobEffect effect, int amplifier) {

		MobEffectInstance existing = entity.m_21124_(effect);

		// A mismatched level is removed and treated as absent, so an amplifier 3 instance becomes
		// a fresh amplifier 1.
		if (existing != null && existing.m_19564_() != amplifier) {

			entity.m_21195_(effect);

			existing = null;
		}

		if (existing == null || existing.m_19557_() < 40) {

			entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false,
					false));
		}
	}
}
