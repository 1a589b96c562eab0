// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.DorryEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIDorryBrogyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DorryEntity extends MinepieceGeoMonster {
    public DorryEntity(EntityType<? extends DorryEntity> type, Level world) { super(type, world, "dorry"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIDorryBrogyProcedure.execute(m_9236_(), this);
    }
}
