/*
 * Defines a mob built on PirateEntity that acts as Rocks member 9. It hands that index to
 * RocksStatus1959 once construction ends, again after the parent's m_6518_ result is ready, and
 * after each parent m_6075_ call. Its m_7307_ returns true for any RocksMember1959 before it
 * defers to the parent.
 */
package com.obtevan.demoniclegends.rocks1959;

import net.mcreator.minepiece.entity.PirateEntity;
import net.mcreator.minepiece.procedures.SetSizeProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class GanzuiEntity extends PirateEntity implements RocksMember1959 {
    public GanzuiEntity(EntityType type, Level level) {
        super(type, level);
        // The literal 9 here, in rocksIndex and in both later calls must stay equal, and it picks
        // "ganzui", the last entry of RocksPolicy1959.IDS.
        RocksStatus1959.initialize(this, 9);
    }

    @Override
    public int rocksIndex() {
        return 9;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnReason, SpawnGroupData spawnData, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnReason, spawnData, tag);
        RocksStatus1959.spawned(this, 9);
        return result;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        RocksStatus1959.tick(this, 9);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof RocksMember1959)
            return true;
        return super.m_7307_(entity);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Pose is ignored, so the 1.8 by 6 box is scaled by the SetSizeProcedure value in every
        // pose.
        return new EntityDimensions(1.8f, 6f, false).m_20388_((float) SetSizeProcedure.execute(this));
    }
}
