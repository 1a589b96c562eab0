/*
 * Egghead Luffy built on LuffyWanoCountryEntity, marked as an EggheadMember named "luffy".
 */
package com.obtevan.demoniclegends.egghead19545;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadLuffyEntity extends LuffyWanoCountryEntity implements EggheadMember {
    /**
     * The parent takes this type without a cast, unlike the Elbaph-based members.
     */
    public EggheadLuffyEntity(EntityType<EggheadLuffyEntity> type, Level level) { super(type, level); }
    @Override public String eggheadName() { return "luffy"; }
}
