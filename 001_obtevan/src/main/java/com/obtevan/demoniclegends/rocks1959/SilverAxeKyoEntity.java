/*
 * Defines the crew member at index 7, built on ScopperGabanEntity. It hands its constructor, spawn
 * and tick steps to RocksStatus1959 and treats every crew member as an ally.
 */
package com.obtevan.demoniclegends.rocks1959;

import net.mcreator.minepiece.entity.ScopperGabanEntity;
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

public final class SilverAxeKyoEntity extends ScopperGabanEntity implements RocksMember1959 {

    public SilverAxeKyoEntity(EntityType type, Level level) {
        super(type, level);
        // The same 7 is passed to every RocksStatus1959 call in this class and returned by
        // rocksIndex; initialize gives index 7 the BIG_AXE.
        RocksStatus1959.initialize(this, 7);
    }

    @Override
    public int rocksIndex() {
        return 7;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance instance, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(accessor, instance, reason, data, tag);
        // spawned runs after super.m_6518_, so the equipment and base values it writes come last.
        RocksStatus1959.spawned(this, 7);
        return result;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        // The crew logic runs after the parent's m_6075_ in each call.
        RocksStatus1959.tick(this, 7);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof RocksMember1959) {
            return true;
        }

        return super.m_7307_(entity);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Width 1.2 and height 4.0, not fixed, are passed through m_20388_ with
        // SetSizeProcedure.execute(this) cast to float; the pose argument is not used.
        return new EntityDimensions(1.2F, 4.0F, false).m_20388_((float) SetSizeProcedure.execute(this));
    }
}
