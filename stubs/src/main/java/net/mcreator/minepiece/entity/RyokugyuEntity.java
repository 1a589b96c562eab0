// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.RyokugyuEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIRyokugyuProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RyokugyuEntity extends MinepieceGeoMonster {
    public RyokugyuEntity(EntityType<? extends RyokugyuEntity> type, Level world) { super(type, world, "ryokugyu"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIRyokugyuProcedure.execute(m_9236_(), this);
    }
}
