// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShanksEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIShanksProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksEntity extends MinepieceGeoMonster {
    public ShanksEntity(EntityType<? extends ShanksEntity> type, Level world) { super(type, world, "shanks"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIShanksProcedure.execute(m_9236_(), this);
    }
}
