/*
 * Robin's crew entity is a pirate mob that routes its profile, dimensions, spawn initialization,
 * per-tick status and attributes through ElbaphCrewStatus with ElbaphCrewProfile.ROBIN, keeping
 * the pirate behaviour underneath.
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

/** Elbaph crew runtime entity for Robin. */
public class ElbaphRobinEntity extends PirateEntity implements ElbaphCrewMember {
	public ElbaphRobinEntity(EntityType<ElbaphRobinEntity> entityType, Level world) {
		super(entityType, world);
	}

	@Override
	public ElbaphCrewProfile elbaphProfile() {
		return ElbaphCrewProfile.ROBIN;
	}

	@Override
	public void m_6075_() {
		// Status runs on both sides of the inherited update, so the parent tick is always
		// bracketed by two status passes.
		ElbaphCrewStatus.tick(this);
		super.m_6075_();
		ElbaphCrewStatus.tick(this);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// The pose is ignored; dimensions are worked out from this entity and its profile alone.
		return ElbaphCrewStatus.dimensions(this, elbaphProfile());
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
			MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
		// The parent finishes spawn setup first, then crew initialization runs, and the parent's
		// result is passed back as is.
		SpawnGroupData spawnData = super.m_6518_(world, difficulty, reason, data, tag);
		ElbaphCrewStatus.initialize(this);
		return spawnData;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Pirate base attributes are handed to the status code with the Robin profile.
		return ElbaphCrewStatus.attributes(PirateEntity.createAttributes(), ElbaphCrewProfile.ROBIN);
	}
}
