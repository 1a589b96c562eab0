// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.Luffy2YearsLaterEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AILuffyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Luffy2YearsLaterEntity extends MinepieceGeoMonster {
    public Luffy2YearsLaterEntity(EntityType<? extends Luffy2YearsLaterEntity> type, Level world) { super(type, world, "luffy2_years_later"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AILuffyProcedure.execute(m_9236_(), this);
    }
}
