// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.FujitoraEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIFujitoraProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FujitoraEntity extends MinepieceGeoMonster {
    public FujitoraEntity(EntityType<? extends FujitoraEntity> type, Level world) { super(type, world, "fujitora"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIFujitoraProcedure.execute(m_9236_(), this);
    }
}
