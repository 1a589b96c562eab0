/*
 * Decides whether a RyokugyuEntity keeps its NpcForms108 tree form. Eligibility needs a living
 * mob, low health, no blocking condition and an enemy target. tryForm starts or keeps the form on
 * a server level, and prune stops a tree form whose mob is no longer eligible.
 */
package com.obtevan.demoniclegends.update19854;

import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19848.NpcForms108;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.entity.RyokugyuEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class ForestNpc114 {
	private ForestNpc114() {
	}

	/**
	 * Low means positive health at most 30% of a finite, positive max, e.g. max 100 accepts health
	 * in (0, 30] and rejects 0 or 31.
	 */
	public static boolean low(float health, float max) {
		return Float.isFinite(health) && Float.isFinite(max) && max > 0 && health > 0 && health <= max * .3F;
	}

	public static boolean eligible(Mob mob) {
		return mob instanceof RyokugyuEntity && mob.m_6084_() && !mob.m_21525_() && low(mob.m_21223_(), mob.m_21233_()) && !SeaWeakness.blocked(mob) && !IcePrison.frozen(mob)
				&& !mob.m_21023_(MinepieceModMobEffects.STUN.get()) && Forest108.enemy(mob, mob.m_5448_());
	}

	public static boolean tryForm(Entity source) {
		if (!(source instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel) || !(mob instanceof RyokugyuEntity))
			return false;
		// A mob already in tree form reports true while eligible and has its form stopped as soon
		// as it is not.
		if (NpcForms108.tree(mob)) {
			if (eligible(mob))
				return true;
			NpcForms108.stop(mob);
			return false;
		}
		// Any other active form blocks starting a tree, as does failing eligibility.
		if (NpcForms108.active(mob) || !eligible(mob))
			return false;
		return NpcForms108.startTree114(mob);
	}

	public static void prune(Entity source) {
		if (source instanceof Mob mob && !mob.m_9236_().f_46443_ && NpcForms108.tree(mob) && !eligible(mob))
			NpcForms108.stop(mob);
	}
}
