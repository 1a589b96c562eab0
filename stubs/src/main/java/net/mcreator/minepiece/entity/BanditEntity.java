// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BanditEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BanditEntity extends MinepieceGeoMonster {
    public BanditEntity(EntityType<? extends BanditEntity> type, Level world) { super(type, world, "bandit"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIMobProcedure.execute(m_9236_(), this);
    }
}
