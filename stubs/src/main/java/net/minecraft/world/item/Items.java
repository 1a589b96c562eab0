// Stand-in for Minecraft: net.minecraft.world.item.Items (the vanilla items the project names, registered by id).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42616_ = reg("barrier", new Item(new Item.Properties()));
    private static Item reg(String id, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation(id), item); }
}
