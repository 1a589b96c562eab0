// Stand-in for Minecraft: net.minecraft.world.item.Items (the vanilla items the project names, registered by id).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42616_ = reg("barrier", new Item(new Item.Properties()));
    static {
        // named by id (loot, menus, residents' gear)
        for (String id : new String[]{"diamond", "emerald", "gold_ingot", "iron_ingot", "netherite_scrap", "netherite_ingot", "redstone", "stone", "dirt", "white_wool", "chest", "barrel",
                "lime_dye", "red_dye", "arrow", "compass", "paper", "name_tag", "spyglass", "milk_bucket", "book", "clock", "lime_wool", "red_wool", "gold_block", "diamond_block",
                "light_blue_wool", "blue_wool", "purple_wool", "black_wool"})
            reg(id, new Item(new Item.Properties()));
        // Minecraft's golden apples also grant status effects when eaten; neither food built here
        // has any.
        reg("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
        reg("enchanted_golden_apple", new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
        reg("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
        reg("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    }
    private static Item reg(String id, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation(id), item); }
}
