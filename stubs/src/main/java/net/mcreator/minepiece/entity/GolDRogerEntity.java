// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.GolDRogerEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIRogerProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GolDRogerEntity extends MinepieceGeoMonster {
    public GolDRogerEntity(EntityType<? extends GolDRogerEntity> type, Level world) { super(type, world, "gol_droger"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIRogerProcedure.execute(m_9236_(), this);
    }
}
