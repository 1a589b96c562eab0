/*
 * A MonkeyDGarpEntity subclass with its own texture name and a fixed hitbox that ignores pose. At
 * construction it overwrites each equipment slot with one ItemStack constant. When the spawn is
 * finalised it removes the "Marine" key from its persistent data and runs the pirate-tagging
 * procedure.
 */
package com.obtevan.demoniclegends.bullet;

import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.mcreator.minepiece.procedures.SetTagPirateProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class DouglasBulletEntity extends MonkeyDGarpEntity {
    public DouglasBulletEntity(EntityType<DouglasBulletEntity> type, Level level) {
        super(type, level);
        // Covers all slots returned by EquipmentSlot.values(), so equipment set up by the parent
        // constructor is replaced.
        for (var slot : EquipmentSlot.values()) m_8061_(slot, ItemStack.f_41583_);
        setTexture("douglas_bullet");
    }

    /**
     * The pose argument is unused, so standing, crouching and any other pose all get the same 1.8
     * by 5.4 box.
     */
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(1.8f, 5.4f);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                  DifficultyInstance difficulty, MobSpawnType spawnType,
                                  SpawnGroupData spawnData, CompoundTag spawnTag) {
        // The parent's spawn setup runs first, so the tag changes below act on its result; the
        // parent's return value is passed back unchanged.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
        getPersistentData().m_128473_("Marine");
        // Runs after the "Marine" key is removed, so the procedure never sees that key; it gets
        // the level, two of this entity's coordinates, and the entity itself.
        SetTagPirateProcedure.execute(level, m_20185_(), m_20189_(), this);
        return data;
    }
}
