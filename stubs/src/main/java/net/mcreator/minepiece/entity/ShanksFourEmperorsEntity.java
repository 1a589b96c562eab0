// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShanksFourEmperorsEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIShanksProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksFourEmperorsEntity extends MinepieceGeoMonster {
    public ShanksFourEmperorsEntity(EntityType<? extends ShanksFourEmperorsEntity> type, Level world) { super(type, world, "shanks_four_emperors"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIShanksProcedure.execute(m_9236_(), this);
    }
}
