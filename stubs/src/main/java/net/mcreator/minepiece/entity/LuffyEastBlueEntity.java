// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.LuffyEastBlueEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AILuffyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LuffyEastBlueEntity extends MinepieceGeoMonster {
    public LuffyEastBlueEntity(EntityType<? extends LuffyEastBlueEntity> type, Level world) { super(type, world, "luffy_east_blue"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AILuffyProcedure.execute(m_9236_(), this);
    }
}
