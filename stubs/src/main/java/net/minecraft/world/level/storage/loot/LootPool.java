// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootPool (rolls weighted entries when its conditions pass).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name; private final List<LootItem> entries; private final List<LootItemCondition> conditions; private final NumberProvider rolls;
    LootPool(String name, List<LootItem> entries, List<LootItemCondition> conditions, NumberProvider rolls) { this.name = name; this.entries = entries; this.conditions = conditions; this.rolls = rolls; }
    public String getName() { return name; }
    public static Builder m_79043_() { return new Builder(); }
    public void m_79053_(Consumer<ItemStack> out, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return;
        // Rolls come only from the rolls provider, and entries are picked by weight alone;
        // Minecraft also adds luck-scaled bonus rolls, adjusts weights by quality and luck, skips
        // entries whose own conditions fail and applies pool functions.
        int n = rolls.m_142683_(context), total = 0;
        for (LootItem e : entries) total += e.weight();
        for (int i = 0; i < n && total > 0; i++) {
            int pick = context.m_230907_().m_188503_(total);
            for (LootItem e : entries) { pick -= e.weight(); if (pick < 0) { e.create(out, context); break; } }
        }
    }
    public static class Builder {
        private String name; private final List<LootItem> entries = new ArrayList<>(); private final List<LootItemCondition> conditions = new ArrayList<>(); private NumberProvider rolls = ConstantValue.m_165692_(1);
        public Builder name(String n) { name = n; return this; }
        public Builder m_165133_(NumberProvider r) { rolls = r; return this; }
        public Builder m_79076_(LootItem.Builder e) { entries.add(e.m_7512_()); return this; }
        public Builder m_79080_(LootItemCondition.Builder c) { conditions.add(c.m_6409_()); return this; }
        public LootPool m_79082_() { return new LootPool(name, entries, conditions, rolls); }
    }
}
