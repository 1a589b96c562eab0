// Stand-in for Minecraft: net.minecraft.tags.ItemTags (Forge adds create).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static TagKey<Item> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256913_, id); }
}
