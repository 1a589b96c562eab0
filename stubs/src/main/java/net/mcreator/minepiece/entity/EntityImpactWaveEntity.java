// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EntityImpactWaveEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIImpactWaveProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityImpactWaveEntity extends MinepieceGeoMonster {
    public EntityImpactWaveEntity(EntityType<? extends EntityImpactWaveEntity> type, Level world) { super(type, world, "entity_impact_wave"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIImpactWaveProcedure.execute(m_9236_(), this);
    }
}
