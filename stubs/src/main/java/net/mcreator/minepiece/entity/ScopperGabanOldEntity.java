// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ScopperGabanOldEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIGabanProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ScopperGabanOldEntity extends MinepieceGeoMonster {
    public ScopperGabanOldEntity(EntityType<? extends ScopperGabanOldEntity> type, Level world) { super(type, world, "scopper_gaban_old"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIGabanProcedure.execute(m_9236_(), this);
    }
}
