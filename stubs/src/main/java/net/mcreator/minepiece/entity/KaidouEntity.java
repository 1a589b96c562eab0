// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.KaidouEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KaidouEntity extends MinepieceGeoMonster {
    public KaidouEntity(EntityType<? extends KaidouEntity> type, Level world) { super(type, world, "kaidou"); }

    @Override
    protected void m_7378_(CompoundTag compound) { super.m_7378_(compound); }
}
