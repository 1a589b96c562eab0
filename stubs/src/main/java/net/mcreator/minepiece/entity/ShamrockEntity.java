// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShamrockEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIShamrockProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShamrockEntity extends MinepieceGeoMonster {
    public ShamrockEntity(EntityType<? extends ShamrockEntity> type, Level world) { super(type, world, "shamrock"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIShamrockProcedure.execute(m_9236_(), this);
    }
}
