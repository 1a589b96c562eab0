/*
 * Decides whether an entity shows coating. Nothing shows unless Coating98 treats it as a player or
 * as enabled. A stored proxy flag overrides everything while unexpired. On clients, non-local
 * entities use the value sent by the server in View89.COATED, and on servers non-series entities
 * must also be fighting.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19831.CombatState90;
import com.obtevan.demoniclegends.update19838.Coating98;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Effective coating state: temporary proxy or synchronized base state. */
public final class Coating89 {
	public static boolean coated(LivingEntity entity) {
		if (entity == null || entity.m_9236_() == null)
			return false;
		CompoundTag data = entity.getPersistentData();
		boolean series = Coating98.player(entity);
		if (!series && !Coating98.enabled(entity))
			return false;
		// A present but expired proxy returns false rather than falling through: until 100 at game
		// time 101 gives false.
		if (data.m_128441_("HakiProxy19823"))
			return data.m_128454_("HakiProxyUntil19823") >= entity.m_9236_().m_46467_()
					&& data.m_128471_("HakiProxy19823");
		boolean active = Haki82.active(entity, 1);
		if (entity.m_9236_().f_46443_ && (!(entity instanceof Player) || !entity.m_20148_().equals(View89.LOCAL)))
			active = View89.COATED.getOrDefault(entity.m_20148_(), active);
		return active && (series || entity.m_9236_().f_46443_
				|| CombatState90.fighting(entity));
	}

	private Coating89() {
	}
}
