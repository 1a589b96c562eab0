/*
 * Both checks require an ElbaphLuffyEntity and combine that type test with NpcForms108 state
 * queries, and neither method changes any state.
 */
package com.obtevan.demoniclegends.update19853;

import com.obtevan.demoniclegends.update19848.NpcForms108;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Mob;

public final class Majin113 {
	private Majin113() {
	}

	public static boolean tick(LuffyWanoCountryEntity luffy) {
		if (!(luffy instanceof ElbaphLuffyEntity) || !NpcForms108.luffy(luffy))
			return false;
		return true;
	}

	public static boolean active(Mob mob) {
		// A tree form makes this false even when NpcForms108.active holds.
		return mob instanceof ElbaphLuffyEntity && NpcForms108.active(mob) && !NpcForms108.tree(mob);
	}
}
