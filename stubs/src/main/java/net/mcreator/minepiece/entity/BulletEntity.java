// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BulletEntity (a gun bullet, an arrow-like projectile).
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class BulletEntity extends AbstractArrow {
    public BulletEntity(EntityType<? extends BulletEntity> type, Level world) { super(type, world); }

    /** Arrows keep no synced data of their own here. */
    @Override
    protected void m_8097_() { }

    /** Shot by the entity: owned by it and starting at its eyes. */
    public BulletEntity(EntityType<? extends BulletEntity> type, LivingEntity entity, Level world) {
        super(type, world);
        m_5602_(entity);
        m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1, entity.m_20189_());
    }

    /** Fires a bullet from the shooter at the target's eyes and adds it to the shooter's level. */
    public static BulletEntity shoot(LivingEntity entity, LivingEntity target) {
        BulletEntity bullet = new BulletEntity(MinepieceModEntities.BULLET.get(), entity, entity.m_9236_());
        double dx = target.m_20185_() - entity.m_20185_();
        double dy = target.m_20188_() - 1.1;
        double dz = target.m_20189_() - entity.m_20189_();
        bullet.m_6686_(dx, dy - bullet.m_20186_() + Math.hypot(dx, dz) * 0.2F, dz, 2f, 12.0F);
        bullet.m_20225_(true);
        bullet.m_36781_(5);
        entity.m_9236_().m_7967_(bullet);
        return bullet;
    }
}
