// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BrogyEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIDorryBrogyProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BrogyEntity extends MinepieceGeoMonster {
    public BrogyEntity(EntityType<? extends BrogyEntity> type, Level world) { super(type, world, "brogy"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIDorryBrogyProcedure.execute(m_9236_(), this);
    }
}
