// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BoaHancockEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIBoaHancockProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BoaHancockEntity extends MinepieceGeoMonster {
    public BoaHancockEntity(EntityType<? extends BoaHancockEntity> type, Level world) { super(type, world, "boa_hancock"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIBoaHancockProcedure.execute(m_9236_(), this);
    }
}
