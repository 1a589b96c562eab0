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
    public void m_79148_(LootContext context, Consumer<ItemStack> out) { for (LootPool p : pools) p.m_79053_(out, context); }
    /** One roll of the table, then Forge's global loot modifiers over what it gave (how a container's loot is rolled). */
    public it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> roll(LootContext context) {
        it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> loot = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
        m_79148_(context, loot::add);
        return net.minecraftforge.common.ForgeHooks.modifyLoot(loot, context);
    }
}
