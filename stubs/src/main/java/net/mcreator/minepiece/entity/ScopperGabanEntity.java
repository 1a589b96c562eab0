// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ScopperGabanEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIGabanProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ScopperGabanEntity extends MinepieceGeoMonster {
    public ScopperGabanEntity(EntityType<? extends ScopperGabanEntity> type, Level world) { super(type, world, "scopper_gaban"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIGabanProcedure.execute(m_9236_(), this);
    }
}
