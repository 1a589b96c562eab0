/*
 * Egghead version of the Elbaph Franky entity, marked as an EggheadMember named "franky".
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphFrankyEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadFrankyEntity extends ElbaphFrankyEntity implements EggheadMember {
    /**
     * The raw EntityType cast lets the Egghead type pass to the parent constructor, which takes an
     * Elbaph type.
     */
    public EggheadFrankyEntity(EntityType<EggheadFrankyEntity> type, Level level) { super((EntityType<ElbaphFrankyEntity>) (EntityType) type, level); }
    @Override public String eggheadName() { return "franky"; }
}
