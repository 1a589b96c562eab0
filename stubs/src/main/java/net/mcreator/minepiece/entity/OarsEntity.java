// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.OarsEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIOarsProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OarsEntity extends MinepieceGeoMonster {
    public OarsEntity(EntityType<? extends OarsEntity> type, Level world) { super(type, world, "oars"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIOarsProcedure.execute(m_9236_(), this);
    }
}
