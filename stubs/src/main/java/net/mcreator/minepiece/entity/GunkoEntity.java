// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.GunkoEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIGunkoProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GunkoEntity extends MinepieceGeoMonster {
    public GunkoEntity(EntityType<? extends GunkoEntity> type, Level world) { super(type, world, "gunko"); }

    @Override public void setAnimation(String animation) { super.setAnimation(animation); }
    @Override public void setAnimationProcedure(String procedure) { super.setAnimationProcedure(procedure); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIGunkoProcedure.execute(m_9236_(), this);
    }
}
