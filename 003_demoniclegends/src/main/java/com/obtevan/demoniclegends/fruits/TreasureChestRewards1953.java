/*
 * Builds one treasure-chest reward. ChestLootPolicy1954 turns a random draw into a tier: tier 0
 * gives no fruit, tier 2 gives a rare fruit and any other tier gives an ordinary fruit. When no
 * fruit results, either because of the tier or because none is available, the policy names a
 * valuable item and chooses its count instead. Both fruit pools skip claimed fruits when
 * VoidFruitClaims is enabled.
 */
package com.obtevan.demoniclegends.fruits;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public final class TreasureChestRewards1953 {
	public static ItemStack roll(LevelAccessor levels) {
		if (!(levels instanceof ServerLevel level))
			return ItemStack.f_41583_;
		int tier = ChestLootPolicy1954.category(level.f_46441_.m_188503_(100));
		ItemStack reward = tier == 0 ? ItemStack.f_41583_ : tier == 2 ? rareFruit(levels) : ordinaryFruit(levels);
		// A fruit reward is returned with m_41764_(1) applied. Only empty rewards fall through to
		// the valuable branch.
		if (!reward.m_41619_()) {
			reward.m_41764_(1);
			return reward;
		}
		var id = new ResourceLocation(ChestLootPolicy1954.valuable(level.f_46441_.m_188503_(100)));
		var item = ForgeRegistries.ITEMS.getValue(id);
		var valuable = new ItemStack(item);
		valuable.m_41764_(ChestLootPolicy1954.count(level.f_46441_.m_188503_(3)));
		return valuable;
	}

	private static ItemStack rareFruit(LevelAccessor levels) {
		// The cast holds because roll calls this only after its own ServerLevel check.
		ServerLevel level = (ServerLevel) levels;
		boolean unique = VoidFruitClaims.enabled(level);
		var ledger = unique ? FruitLedger.get(level) : null;
		// The subset for the true flag is chosen uniformly with no category weights, unlike in
		// ordinaryFruit.
		var rare = ChestLootPolicy1954.filter(FruitCatalog.all(), FruitCatalog::canonical, true);
		if (unique)
			rare.removeIf(stack -> !ledger.available(level, FruitCatalog.canonical(stack)));
		if (rare.isEmpty())
			return ItemStack.f_41583_;
		ItemStack result = rare.get(level.f_46441_.m_188503_(rare.size()));
		return unique ? ledger.mint(result) : result.m_41777_();
	}

	private static ItemStack ordinaryFruit(LevelAccessor levels) {
		if (!(levels instanceof ServerLevel level))
			return ItemStack.f_41583_;
		boolean unique = VoidFruitClaims.enabled(level);
		var ledger = unique ? FruitLedger.get(level) : null;
		Map<FruitCategory, List<ItemStack>> available = new EnumMap<>(FruitCategory.class);
		for (FruitCategory category : FruitCategory.values())
			available.put(category, new ArrayList<>());
		// Applies the same two-stage weighted pick as FruitRolls.roll to the subset that
		// ChestLootPolicy1954.filter returns for false.
		for (ItemStack fruit : ChestLootPolicy1954.filter(FruitCatalog.all(), FruitCatalog::canonical, false)) {
			if (unique && !ledger.available(level, FruitCatalog.canonical(fruit)))
				continue;
			available.get(FruitCatalog.category(fruit)).add(fruit);
		}
		int total = 0;
		for (FruitCategory category : FruitCategory.values())
			if (!available.get(category).isEmpty())
				total += category.weight;
		if (total == 0)
			return ItemStack.f_41583_;
		int roll = level.f_46441_.m_188503_(total);
		for (FruitCategory category : FruitCategory.values()) {
			List<ItemStack> pool = available.get(category);
			if (pool.isEmpty())
				continue;
			if (roll < category.weight) {
				ItemStack result = pool.get(level.f_46441_.m_188503_(pool.size())).m_41777_();
				return unique ? ledger.mint(result) : result;
			}
			roll -= category.weight;
		}
		throw new IllegalStateException("Fruit pool weights");
	}
}
