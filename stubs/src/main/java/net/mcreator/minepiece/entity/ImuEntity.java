// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ImuEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.AIImuProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ImuEntity extends MinepieceGeoMonster {
    public ImuEntity(EntityType<? extends ImuEntity> type, Level world) { super(type, world, "imu"); }

    /** Imu's AI runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        AIImuProcedure.execute(m_9236_(), this);
    }
}
