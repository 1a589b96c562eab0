// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ProjectileSlashEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIProjectileSlashProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ProjectileSlashEntity extends MinepieceGeoMonster {
    public ProjectileSlashEntity(EntityType<? extends ProjectileSlashEntity> type, Level world) { super(type, world, "projectile_slash"); }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIProjectileSlashProcedure.execute(m_9236_(), this);
    }
}
