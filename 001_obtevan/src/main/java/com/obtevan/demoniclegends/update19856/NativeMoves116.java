/*
 * jetActor is true when Gear4Controller19529.fruit accepts the entity, or when it is a
 * LuffyWanoCountryEntity or a JoyboyEntity.
 */
package com.obtevan.demoniclegends.update19856;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;

public final class NativeMoves116 {
	private NativeMoves116() {
	}

	public static boolean jetActor(Entity source) {
		return Gear4Controller19529.fruit(source) || source instanceof LuffyWanoCountryEntity || source instanceof JoyboyEntity;
	}
}
