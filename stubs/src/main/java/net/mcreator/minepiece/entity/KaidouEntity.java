// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.KaidouEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIKaidouProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KaidouEntity extends MinepieceGeoMonster {
    public KaidouEntity(EntityType<? extends KaidouEntity> type, Level world) { super(type, world, "kaidou"); }

    @Override
    protected void m_7378_(CompoundTag compound) { super.m_7378_(compound); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIKaidouProcedure.execute(m_9236_(), this);
    }
}
