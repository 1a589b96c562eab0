/*
 * Davy Jones mob built on the Kaidou entity. It starts with the plain Davy texture, sizes itself
 * from that texture and spawns with both hands empty.
 */
package com.obtevan.demoniclegends.cthulhu19518;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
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

public final class DavyJonesEntity19518 extends KaidouEntity {
    public DavyJonesEntity19518(EntityType type, Level level) {
        super(type, level); setTexture("newera_davy19518");
    }
    /**
     * Pose is ignored: in form the box is 123.2 wide and 74.2 tall, otherwise 1.89 by 5.145.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        if (CthulhuController19518.form(this)) return EntityDimensions.m_20395_(
                123.2F, 74.2F);
        return EntityDimensions.m_20395_(1.89f, 5.145f);
    }
    /**
     * When the texture changes, the dimensions are recomputed, so a switch into or out of form
     * resizes the mob on each side that receives the update.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key); if (TEXTURE.equals(key)) m_6210_();
    }
    /**
     * The superclass runs its spawn setup first, then both hands are cleared, so any equipment it
     * gave is removed.
     */
    @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance d,
            MobSpawnType type, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData out = super.m_6518_(level, d, type, data, tag);
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        return out;
    }
}
