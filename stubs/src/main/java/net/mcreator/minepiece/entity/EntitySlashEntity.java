// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EntitySlashEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIEntitySlashProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntitySlashEntity extends MinepieceGeoMonster {
    public EntitySlashEntity(EntityType<? extends EntitySlashEntity> type, Level world) { super(type, world, "entity_slash"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIEntitySlashProcedure.execute(m_9236_(), this);
    }
}
