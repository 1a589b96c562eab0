/*
 * Keeps a player's tracked effect level at its own base plus a racial bonus, remembering what it
 * applied so later ticks can tell its own changes from outside ones.
 */
package com.obtevan.demoniclegends.races1960;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class RacialStrength {
	/**
	 * Clamps stock minus one to 0..34 and rounds; results below 3 become at most 1, so stock 3.4
	 * gives 1 and stock 10 gives 9.
	 */
	public static int nativePower(double stock) { double strength = Math.round(Math.min(Math.max(stock - 1D, 0D), 34D)); return (int)(strength < 3D ? Math.min(strength, 1D) : strength); }
	/**
	 * One fifth of native power, at least 2: power 20 gives 4.
	 */
	public static int fishmanBonus(double stock) { return Math.max((int)Math.round(nativePower(stock) * 0.2D), 2); }
	/**
	 * A level still equal to the one last applied means the saved base holds; any other level came
	 * from elsewhere and becomes the base.
	 */
	public static int base(int current, int managed, int saved) { return current == managed ? saved : current; }
	public static void tick(ServerPlayer player, int bonus, double stock) {
		var data = player.getPersistentData(); var effect = player.m_21124_(MobEffects.f_19600_); int current = effect == null ? -1 : effect.m_19564_();
		int base = data.m_128441_("RaceStrengthApplied1970") ? base(current, data.m_128451_("RaceStrengthApplied1970"), data.m_128451_("RaceStrengthBase1970")) : current;
		int wanted = (RaceState.get(player) == Race.FISHMAN ? Math.max(base, nativePower(stock)) : base) + bonus;
		// Reapplies with the remaining duration, or 60 ticks when absent; a negative wanted level
		// only removes it.
		if (wanted != current) { int duration = effect == null ? 60 : effect.m_19557_(); if (effect != null) player.m_21195_(MobEffects.f_19600_); if (wanted >= 0) player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, wanted, false, false)); }
		if (bonus > 0) { data.m_128405_("RaceStrengthApplied1970", wanted); data.m_128405_("RaceStrengthBase1970", base); } else { data.m_128473_("RaceStrengthApplied1970"); data.m_128473_("RaceStrengthBase1970"); }
	}
}
