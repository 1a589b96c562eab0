/*
 * Chopper crew member built on PirateEntity rather than a character class, driven by
 * ElbaphCrewStatus with the CHOPPER profile: 100 health, 5 damage, strength amplifier 2, and a
 * 0.45 by 0.72 box scaled by SIZE.
 */
package com.obtevan.demoniclegends.elbaph;

import net.mcreator.minepiece.entity.PirateEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ElbaphChopperEntity extends PirateEntity implements ElbaphCrewMember {

	public ElbaphChopperEntity(EntityType<ElbaphChopperEntity> type, Level level) {

		super(type, level);
	}

	@Override

	public ElbaphCrewProfile elbaphProfile() {

		return ElbaphCrewProfile.CHOPPER;
	}

	/**
	 * Wrapping the superclass call in two tick calls means the effects are re-checked after
	 * PirateEntity's logic within the same call.
	 */
	@Override

	public void m_6075_() {

		ElbaphCrewStatus.tick(this);

		super.m_6075_();

		ElbaphCrewStatus.tick(this);
	}

	@Override

	public EntityDimensions m_6972_(Pose pose) {

		return ElbaphCrewStatus.dimensions(this, elbaphProfile());
	}

	/**
	 * On spawn initialize also writes strength_mob as 3, the profile's strength 2 plus one.
	 */
	@Override

	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance instance, MobSpawnType type,
			SpawnGroupData spawnGroupData, CompoundTag tag) {

		SpawnGroupData result = super.m_6518_(level, instance, type, spawnGroupData, tag);

		ElbaphCrewStatus.initialize(this);

		return result;
	}

	/**
	 * Starts from PirateEntity's builder.
	 */
	public static AttributeSupplier.Builder createAttributes() {

		return ElbaphCrewStatus.attributes(PirateEntity.createAttributes(), ElbaphCrewProfile.CHOPPER);
	}
}
