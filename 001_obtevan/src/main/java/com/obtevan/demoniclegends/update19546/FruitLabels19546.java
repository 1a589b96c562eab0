/*
 * Adds two tooltip lines to devil fruit items on the client: the category name with its roll
 * weight, and either the treasure pool the fruit is in or a note that it is excluded. category
 * lets callers turn a given category into TRANSFORMATION for demoniclegends items whose path
 * contains cthulhu.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuPolicy19518;
import com.obtevan.demoniclegends.fruits.ChestLootPolicy1954;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.fruits.FruitCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Tooltip labels for devil fruit categories and treasure-chest pools. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FruitLabels19546 {
	private FruitLabels19546() {
	}

	public static FruitCategory category(FruitCategory category, ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

		// Namespace and path must both match; an item with no registry key keeps the passed
		// category.
		return id != null && id.m_135827_().equals("demoniclegends") && id.m_135815_().contains("cthulhu")
				? FruitCategory.TRANSFORMATION
				: category;
	}

	public static String label(FruitCategory category) {
		// With no default branch, a new FruitCategory constant fails to compile here until it gets
		// a label.
		String base = switch (category) {
		case TRANSFORMATION -> "Transformation";
		case LOGIA -> "Logia";
		case PARAMECIA -> "Paramecia";
		};

		// A LOGIA weight of 30 gives "Logia • 30% fruit-roll category".
		return base + " \u2022 " + category.weight + "% fruit-roll category";
	}

	public static String treasure(boolean rare) {
		return "Treasure chest: " + (rare ? "rare fruit pool (1%)" : "ordinary fruit pool (4%)");
	}

	@SubscribeEvent
	public static void tooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();

		if (!FruitCatalog.fruit(stack)) {
			return;
		}

		event.getToolTip().add(Component.m_237113_(label(FruitCatalog.category(stack))));
		// Both the loot check and the rarity check use the canonical id of the stack.
		event.getToolTip().add(Component.m_237113_(CthulhuPolicy19518.allowedLoot(FruitCatalog.canonical(stack))
				? treasure(ChestLootPolicy1954.rare(FruitCatalog.canonical(stack)))
				: "Excluded from random fruit and treasure pools"));
	}
}
