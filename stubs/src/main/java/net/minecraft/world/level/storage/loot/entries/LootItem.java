// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.entries.LootItem (an entry that gives one item).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootItem {
    private final Item item; final int weight;
    LootItem(Item item, int weight) { this.item = item; this.weight = weight; }
    /**
     * Always one plain stack; Minecraft also applies the entry's loot functions, such as set
     * count.
     */
    public void create(Consumer<ItemStack> out, LootContext context) { out.accept(new ItemStack(item)); }
    public int weight() { return weight; }
    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }
    public static class Builder {
        private final Item item; int weight = 1;
        Builder(Item item) { this.item = item; }
        public Builder m_79707_(int w) { weight = w; return this; }
        public LootItem m_7512_() { return new LootItem(item, weight); }
    }
}
