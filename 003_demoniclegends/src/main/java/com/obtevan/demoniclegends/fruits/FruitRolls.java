/*
 * Picks one random fruit for loot. When VoidFruitClaims is enabled for the level, it offers only
 * the fruits that the ledger reports as available and returns the ledger's mint of the pick.
 */
package com.obtevan.demoniclegends.fruits;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class FruitRolls {
	/** Two-stage roll: a weighted category first, then a random fruit within it. */
	public static ItemStack roll(LevelAccessor levelAccessor) {
		if (!(levelAccessor instanceof ServerLevel level))
			return ItemStack.f_41583_;
		boolean unique = VoidFruitClaims.enabled(level);
		FruitLedger ledger = unique ? FruitLedger.get(level) : null;
		Map<FruitCategory, List<ItemStack>> available = new EnumMap<>(FruitCategory.class);
		for (FruitCategory category : FruitCategory.values())
			available.put(category, new ArrayList<>());
		for (ItemStack fruit : FruitCatalog.all()) {
			if (unique && !ledger.available(level, FruitCatalog.canonical(fruit)))
				continue;
			available.get(FruitCatalog.category(fruit)).add(fruit);
		}
		// Only categories with at least one fruit count, so an empty category's share goes to the
		// rest. With weights 10, 10 and 80 in enum order and the middle pool empty, totalWeight is
		// 90. A roll of 15 passes the first category (leaving 5), skips the empty one and lands in
		// the third.
		int totalWeight = 0;
		for (FruitCategory category : FruitCategory.values())
			if (!available.get(category).isEmpty())
				totalWeight += category.weight;
		// Happens when no fruit is left, for example when every fruit is claimed.
		if (totalWeight == 0)
			return ItemStack.f_41583_;

		int roll = level.f_46441_.m_188503_(totalWeight);
		for (FruitCategory category : FruitCategory.values()) {
			List<ItemStack> pool = available.get(category);
			if (pool.isEmpty())
				continue;
			if (roll < category.weight) {
				ItemStack stack = pool.get(level.f_46441_.m_188503_(pool.size())).m_41777_();
				return unique ? ledger.mint(stack) : stack;
			}
			roll -= category.weight;
		}
		throw new IllegalStateException("Fruit pool weights");
	}

	private FruitRolls() {
	}
}
