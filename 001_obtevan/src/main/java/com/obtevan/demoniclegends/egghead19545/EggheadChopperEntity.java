/*
 * Egghead version of the Elbaph Chopper entity, marked as an EggheadMember named "chopper".
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphChopperEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadChopperEntity extends ElbaphChopperEntity implements EggheadMember {
    /**
     * The raw EntityType cast lets the Egghead type pass to the parent constructor, which takes an
     * Elbaph type.
     */
    public EggheadChopperEntity(EntityType<EggheadChopperEntity> type, Level level) { super((EntityType<ElbaphChopperEntity>) (EntityType) type, level); }
    @Override public String eggheadName() { return "chopper"; }
}
