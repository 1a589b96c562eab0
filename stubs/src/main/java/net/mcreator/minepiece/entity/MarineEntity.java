// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MarineEntity (the soldier `minepiece:marine`, six of which a
// corps_marine marker deploys).
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class MarineEntity extends MinepieceGeoMonster {
    public MarineEntity(EntityType<? extends MarineEntity> type, Level world) { super(type, world, "marine"); }

    /** A marine fights back whoever hurts him. */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }
}
