/*
 * Nami's crew entity is a pirate mob whose profile, size, spawn setup, per-tick state and
 * attribute set all go through ElbaphCrewStatus with ElbaphCrewProfile.NAMI, while the inherited
 * pirate logic still runs.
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

/** Elbaph crew runtime entity for Nami. */
public class ElbaphNamiEntity extends PirateEntity implements ElbaphCrewMember {
	public ElbaphNamiEntity(EntityType<ElbaphNamiEntity> entityType, Level world) {
		super(entityType, world);
	}

	@Override
	public ElbaphCrewProfile elbaphProfile() {
		return ElbaphCrewProfile.NAMI;
	}

	@Override
	public void m_6075_() {
		// Crew status is applied both before and after the inherited update, so the parent update
		// always runs between two status passes.
		ElbaphCrewStatus.tick(this);
		super.m_6075_();
		ElbaphCrewStatus.tick(this);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// The pose is not passed on, so size comes only from this entity and its crew profile.
		return ElbaphCrewStatus.dimensions(this, elbaphProfile());
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
			MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
		// Crew initialization runs after the parent spawn setup, and the parent's spawn data is
		// returned unchanged.
		SpawnGroupData spawnData = super.m_6518_(world, difficulty, reason, data, tag);
		ElbaphCrewStatus.initialize(this);
		return spawnData;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the pirate attribute set and lets the crew profile adjust it.
		return ElbaphCrewStatus.attributes(PirateEntity.createAttributes(), ElbaphCrewProfile.NAMI);
	}
}
