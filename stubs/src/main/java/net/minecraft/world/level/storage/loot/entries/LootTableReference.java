// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.entries.LootTableReference (an entry that rolls another loot table; its items come raw, the loot modifiers apply once to the whole roll).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootTableReference extends LootItem {
    private final ResourceLocation name;
    LootTableReference(ResourceLocation name, int weight) { super(null, weight); this.name = name; }
    @Override public void create(Consumer<ItemStack> out, LootContext context) { context.m_78952_().m_7654_().lootTable(name).m_79148_(context, out); }
    public static LootItem.Builder m_79776_(ResourceLocation name) { return new LootItem.Builder(null) { @Override public LootItem m_7512_() { return new LootTableReference(name, weight); } }; }
}
