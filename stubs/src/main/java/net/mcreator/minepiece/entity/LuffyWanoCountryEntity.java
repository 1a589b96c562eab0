// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.LuffyWanoCountryEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AILuffyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LuffyWanoCountryEntity extends MinepieceGeoMonster {
    public LuffyWanoCountryEntity(EntityType<? extends LuffyWanoCountryEntity> type, Level world) { super(type, world, "luffy_wano_country"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AILuffyProcedure.execute(m_9236_(), this);
    }
}
