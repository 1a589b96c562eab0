// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.AokijiEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIAokijiProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AokijiEntity extends MinepieceGeoMonster {
    public AokijiEntity(EntityType<? extends AokijiEntity> type, Level world) { super(type, world, "aokiji"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIAokijiProcedure.execute(m_9236_(), this);
    }
}
