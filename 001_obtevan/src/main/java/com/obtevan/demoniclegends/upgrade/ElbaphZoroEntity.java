/*
 * Onigashima Zoro mob with no behavior of its own, giving the Elbaph Zoro entity type a distinct
 * class.
 */
package com.obtevan.demoniclegends.upgrade;

import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElbaphZoroEntity extends ZoroOnigashimaEntity {
    public ElbaphZoroEntity(EntityType<ElbaphZoroEntity> type, Level level) {
        super(type, level);
    }
}
