// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootTable (pools of loot; Forge adds addPool and its global loot modifiers).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();
    public void addPool(LootPool pool) { pools.add(pool); }
    public LootPool getPool(String name) { for (LootPool p : pools) if (name.equals(p.getName())) return p; return null; }
    /** A table file's pools: each with its rolls (a number) and its entries (name, weight): items, and other tables (`minecraft:loot_table`). */
    public static LootTable read(com.google.gson.JsonObject json) {
        LootTable table = new LootTable();
        for (var p : json.getAsJsonArray("pools")) {
            LootPool.Builder pool = LootPool.m_79043_().m_165133_(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.m_165692_(p.getAsJsonObject().get("rolls").getAsFloat()));
            for (var e : p.getAsJsonObject().getAsJsonArray("entries")) {
                var entry = e.getAsJsonObject();
                var name = new net.minecraft.resources.ResourceLocation(entry.get("name").getAsString());
                var type = entry.get("type").getAsString();
                if (!type.equals("minecraft:item") && !type.equals("minecraft:loot_table")) throw new IllegalArgumentException("Loot entry type " + type + " is not read here");
                pool.m_79076_((type.equals("minecraft:item") ? net.minecraft.world.level.storage.loot.entries.LootItem.m_79579_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(name))
                    : net.minecraft.world.level.storage.loot.entries.LootTableReference.m_79776_(name)).m_79707_(entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            table.addPool(pool.m_79082_());
        }
        return table;
    }
    public void m_79148_(LootContext context, Consumer<ItemStack> out) { for (LootPool p : pools) p.m_79053_(out, context); }
    /** One roll of the table, then Forge's global loot modifiers over what it gave (how a container's loot is rolled). */
    public it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> roll(LootContext context) {
        it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> loot = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
        m_79148_(context, loot::add);
        return net.minecraftforge.common.ForgeHooks.modifyLoot(loot, context);
    }
}
