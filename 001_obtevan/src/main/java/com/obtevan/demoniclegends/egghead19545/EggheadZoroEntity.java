/*
 * Egghead Zoro reuses ZoroOnigashimaEntity unchanged and adds only the name "zoro" through
 * EggheadMember.
 */
package com.obtevan.demoniclegends.egghead19545;

import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadZoroEntity extends ZoroOnigashimaEntity implements EggheadMember {
	public EggheadZoroEntity(EntityType<EggheadZoroEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public String eggheadName() {
		return "zoro";
	}
}
