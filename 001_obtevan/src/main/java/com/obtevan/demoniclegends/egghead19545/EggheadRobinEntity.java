/*
 * Egghead Robin keeps all of ElbaphRobinEntity's behaviour, and its "robin" name lets
 * EggheadResources swap in the egghead_robin assets.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.elbaph.ElbaphRobinEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class EggheadRobinEntity extends ElbaphRobinEntity implements EggheadMember {
	@SuppressWarnings("unchecked")
	public EggheadRobinEntity(EntityType<EggheadRobinEntity> type, Level level) {
		// Generics are invariant, so the type is cast through EntityType<?> to match the parent
		// constructor.
		super((EntityType<ElbaphRobinEntity>) (EntityType<?>) type, level);
	}

	@Override
	public String eggheadName() {
		return "robin";
	}
}
