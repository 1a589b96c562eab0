/*
 * Egghead Usopp keeps ElbaphUsoppEntity's behaviour and calls EggheadCombat.equip after the
 * parent's m_6075_ and m_6518_. Its name "usopp" identifies it as an Egghead member.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphUsoppEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class EggheadUsoppEntity extends ElbaphUsoppEntity implements EggheadArmedMember {
	@SuppressWarnings("unchecked")
	public EggheadUsoppEntity(EntityType<EggheadUsoppEntity> type, Level level) {
		super((EntityType<ElbaphUsoppEntity>) (EntityType<?>) type, level);
	}

	@Override
	public String eggheadName() {
		return "usopp";
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		// Runs after the parent's logic each time this method is called, so any equipment the
		// parent changes is equipped again.
		EggheadCombat.equip(this);
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
			SpawnGroupData spawnData, CompoundTag tag) {
		SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
		// Equips once the parent finishes its spawn setup, then returns the parent's
		// SpawnGroupData unchanged.
		EggheadCombat.equip(this);
		return data;
	}
}
