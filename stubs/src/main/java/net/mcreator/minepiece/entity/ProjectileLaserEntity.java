// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ProjectileLaserEntity (a laser shot, an arrow-like projectile).
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class ProjectileLaserEntity extends AbstractArrow {
    public ProjectileLaserEntity(EntityType<? extends ProjectileLaserEntity> type, Level world) { super(type, world); }

    /** Arrows keep no synced data of their own here. */
    @Override
    protected void m_8097_() { }

    /** Shot by the entity: owned by it and starting at its eyes. */
    public ProjectileLaserEntity(EntityType<? extends ProjectileLaserEntity> type, LivingEntity entity, Level world) {
        super(type, world);
        m_5602_(entity);
        m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1, entity.m_20189_());
    }
}
