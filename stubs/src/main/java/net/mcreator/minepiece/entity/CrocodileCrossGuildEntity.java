// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.CrocodileCrossGuildEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AICrocodileProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CrocodileCrossGuildEntity extends MinepieceGeoMonster {
    public CrocodileCrossGuildEntity(EntityType<? extends CrocodileCrossGuildEntity> type, Level world) { super(type, world, "crocodile_cross_guild"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AICrocodileProcedure.execute(m_9236_(), this);
    }
}
