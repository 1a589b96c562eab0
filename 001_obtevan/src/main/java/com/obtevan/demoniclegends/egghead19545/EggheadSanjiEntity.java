/*
 * Egghead Sanji reuses SanjiOnigashimaEntity unchanged and adds only the name "sanji" through
 * EggheadMember.
 */
package com.obtevan.demoniclegends.egghead19545;

import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadSanjiEntity extends SanjiOnigashimaEntity implements EggheadMember {
	public EggheadSanjiEntity(EntityType<EggheadSanjiEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public String eggheadName() {
		return "sanji";
	}
}
