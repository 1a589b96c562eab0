/*
 * Egghead version of the Elbaph Brook entity, marked as an EggheadMember named "brook".
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphBrookEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadBrookEntity extends ElbaphBrookEntity implements EggheadMember {
    /**
     * The raw EntityType cast lets the Egghead type pass to the parent constructor, which takes an
     * Elbaph type.
     */
    public EggheadBrookEntity(EntityType<EggheadBrookEntity> type, Level level) { super((EntityType<ElbaphBrookEntity>) (EntityType) type, level); }
    @Override public String eggheadName() { return "brook"; }
}
