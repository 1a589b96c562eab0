// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShanksKnightsofGodEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIShanksProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksKnightsofGodEntity extends MinepieceGeoMonster {
    public ShanksKnightsofGodEntity(EntityType<? extends ShanksKnightsofGodEntity> type, Level world) { super(type, world, "shanks_knightsof_god"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIShanksProcedure.execute(m_9236_(), this);
    }
}
