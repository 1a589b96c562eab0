/*
 * Egghead Nami built on the Elbaph Nami entity. After each parent tick, it clears her equipment
 * and advances the Zeus cast through EggheadCombat. It clears her equipment again after spawn
 * setup.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphNamiEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class EggheadNamiEntity extends ElbaphNamiEntity implements EggheadArmedMember {
    public EggheadNamiEntity(EntityType<EggheadNamiEntity> type, Level level) { super((EntityType<ElbaphNamiEntity>) (EntityType) type, level); }
    @Override public String eggheadName() { return "nami"; }

    @Override
    public void m_6075_() {
        // The parent tick runs first, so clearing and the cast logic act on the state the parent
        // left this tick.
        super.m_6075_();
        EggheadCombat.equip(this);
        EggheadCombat.nami(this);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor levelAccessor, DifficultyInstance difficulty,
            MobSpawnType reason, SpawnGroupData spawnData, CompoundTag tag) {
        // The parent's spawn data is returned unchanged. Clearing runs only after the parent's
        // setup finishes, so it applies to whatever that setup left.
        SpawnGroupData result = super.m_6518_(levelAccessor, difficulty, reason, spawnData, tag);
        EggheadCombat.equip(this);
        return result;
    }
}
