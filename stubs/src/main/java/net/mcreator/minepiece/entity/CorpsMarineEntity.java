// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.CorpsMarineEntity.
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.procedures.CorpsMarineOnEntityTickUpdateProcedure;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CorpsMarineEntity extends MinepieceGeoMonster {
    public static final EntityDataAccessor<Integer> DATA_cnt_1 = SynchedEntityData.m_135353_(CorpsMarineEntity.class, EntityDataSerializers.f_135028_);

    public CorpsMarineEntity(EntityType<? extends CorpsMarineEntity> type, Level world) { super(type, world, "corps_marine"); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_cnt_1, 0);
    }

    /** The mob's AI procedure runs every tick. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        CorpsMarineOnEntityTickUpdateProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
    }
}
