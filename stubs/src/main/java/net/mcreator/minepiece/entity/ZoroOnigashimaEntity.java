// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ZoroOnigashimaEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIZoroProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZoroOnigashimaEntity extends MinepieceGeoMonster {
    public ZoroOnigashimaEntity(EntityType<? extends ZoroOnigashimaEntity> type, Level world) { super(type, world, "zoro_onigashima"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIZoroProcedure.execute(m_9236_(), this);
    }
}
