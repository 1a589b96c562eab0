/*
 * Defines the crew member at index 6, built on PirateEntity. It hands its constructor, spawn and
 * tick steps to RocksStatus1959 and treats every crew member as an ally.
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

public final class StreusenEntity extends PirateEntity implements RocksMember1959 {

    public StreusenEntity(EntityType type, Level level) {
        super(type, level);
        // Index 6 has no weapon branch in initialize, so both hands keep ItemStack.f_41583_; the
        // same 6 is returned by rocksIndex.
        RocksStatus1959.initialize(this, 6);
    }

    @Override
    public int rocksIndex() {
        return 6;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance instance, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(accessor, instance, reason, data, tag);
        // spawned runs after super.m_6518_, so the equipment and base values it writes come last.
        RocksStatus1959.spawned(this, 6);
        return result;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        RocksStatus1959.tick(this, 6);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Any RocksMember1959 counts as an ally before the parent's m_7307_ is asked.
        if (entity instanceof RocksMember1959) {
            return true;
        }

        return super.m_7307_(entity);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Width 0.4 and height 1.3333334, not fixed, are passed through m_20388_ with
        // SetSizeProcedure.execute(this) cast to float; the pose argument is not used.
        return new EntityDimensions(0.4F, 1.3333334F, false).m_20388_((float) SetSizeProcedure.execute(this));
    }
}
