// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SilversRayleighEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIRayleighProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SilversRayleighEntity extends MinepieceGeoMonster {
    public SilversRayleighEntity(EntityType<? extends SilversRayleighEntity> type, Level world) { super(type, world, "silvers_rayleigh"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIRayleighProcedure.execute(m_9236_(), this);
    }
}
