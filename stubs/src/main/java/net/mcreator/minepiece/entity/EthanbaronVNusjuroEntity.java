// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EthanbaronVNusjuroEntity extends MinepieceGeoMonster {
    public static final EntityDataAccessor<Integer> DATA_form = SynchedEntityData.m_135353_(EthanbaronVNusjuroEntity.class, EntityDataSerializers.f_135028_);

    public EthanbaronVNusjuroEntity(EntityType<? extends EthanbaronVNusjuroEntity> type, Level world) { super(type, world, "ethanbaron_v_nusjuro"); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_form, 0);
    }
}
