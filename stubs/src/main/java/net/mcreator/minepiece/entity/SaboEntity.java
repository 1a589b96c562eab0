// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SaboEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AISaboProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaboEntity extends MinepieceGeoMonster {
    public SaboEntity(EntityType<? extends SaboEntity> type, Level world) { super(type, world, "sabo"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AISaboProcedure.execute(m_9236_(), this);
    }
}
