/*
 * Egghead version of the Elbaph Jinbe entity, marked as an EggheadMember named "jinbe".
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphJinbeEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadJinbeEntity extends ElbaphJinbeEntity implements EggheadMember {
    /**
     * The raw EntityType cast lets the Egghead type pass to the parent constructor, which takes an
     * Elbaph type.
     */
    public EggheadJinbeEntity(EntityType<EggheadJinbeEntity> type, Level level) { super((EntityType<ElbaphJinbeEntity>) (EntityType) type, level); }
    @Override public String eggheadName() { return "jinbe"; }
}
