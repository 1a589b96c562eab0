/*
 * Keeps a one-to-one pairing of crew names as saved world data, so each crew has at most one ally.
 * Each pair is stored in both directions: ally writes both entries and denounce removes both, and
 * each calls m_77762_ after a change. load accepts only entries whose partner points back, and
 * m_7176_ writes the whole map as string entries under "Pairs".
 */
package com.obtevan.demoniclegends.update19527;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class AllianceLedger19527 extends SavedData {
	public final Map<String, String> partners = new TreeMap<>();

	/**
	 * Returns "" rather than null when the crew has no entry, so callers test with isEmpty.
	 */
	public String partner(String crew) { return this.partners.getOrDefault(crew, ""); }

	/**
	 * Both directions must match: with A→B and B→A stored, allied("A","B") is true, but A→B alone
	 * gives false. A blank or identical pair never counts.
	 */
	public boolean allied(String first, String second) {
		return !first.isBlank() && !first.equals(second)
				&& second.equals(this.partner(first)) && first.equals(this.partner(second));
	}

	/**
	 * Fails if either side already has a partner, so a crew must denounce its ally before it can
	 * choose another.
	 */
	public boolean ally(String crew, String target) {
		if (crew.isBlank() || target.isBlank() || crew.equals(target)
				|| !this.partner(crew).isEmpty() || !this.partner(target).isEmpty())
			return false;
		this.partners.put(crew, target);
		this.partners.put(target, crew);
		this.m_77762_();
		return true;
	}

	public boolean denounce(String crew) {
		String target = this.partners.remove(crew);
		if (target == null)
			return false;
		// The reverse entry is removed only if it still points back, so a target now paired with a
		// different crew keeps that entry.
		if (crew.equals(this.partners.get(target)))
			this.partners.remove(target);
		this.m_77762_();
		return true;
	}

	public static AllianceLedger19527 load(CompoundTag nbt) {
		AllianceLedger19527 ledger = new AllianceLedger19527();
		CompoundTag pairs = nbt.m_128469_("Pairs");
		// A valid pair passes this check once from each side, so both directions end up in the
		// ledger.
		for (String crew : pairs.m_128431_()) {
			String target = pairs.m_128461_(crew);
			// Only keep pairs that point at each other.
			if (crew.equals(pairs.m_128461_(target)) && !crew.equals(target)
					&& !crew.isBlank() && !target.isBlank())
				ledger.partners.put(crew, target);
		}
		return ledger;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag nbt) {
		CompoundTag pairs = new CompoundTag();
		this.partners.forEach(pairs::m_128359_);
		nbt.m_128365_("Pairs", pairs);
		return nbt;
	}
}
