/*
 * Reorders the creative tabs whose namespace is demoniclegends or minepiece. Each entry gets a
 * group number from its registry id and item type, and the entries are sorted by group, then
 * display name ignoring case, then registry id. The demoniclegends tab also receives the
 * organization changer before sorting. Because the listener runs at lowest priority, it runs after
 * listeners of higher priority have added their entries.
 */
package com.obtevan.demoniclegends.update19815;

import com.obtevan.demoniclegends.LegendWeaponItem;
import com.obtevan.demoniclegends.fruits.FruitCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeOrder74 {
    // Sort order: changers, fruits, weapons, armor, spawn eggs, everything else
    public static int group(String id, boolean fruit, boolean weapon, boolean spawn, boolean armor) {
        if (id.endsWith("_changer")) return 0;
        if (spawn) return 4;
        if (armor) return 3;
        if (fruit) return 1;
        if (weapon) return 2;
        return 5;
    }

    public static boolean namedWeapon(String id) {
        // Substring matching is broad: "pickaxe" contains "axe" and so counts as a weapon. The
        // exact-name set only matches whole ids.
        return id.contains("sword") || id.contains("blade") || id.contains("hammer") || id.contains("ragnir") || id.contains("spear") || id.contains("axe") || id.contains("trident") || id.contains("rifle") || id.contains("pistol") || id.contains("staff") || Set.of("ace", "gram", "yoru", "shusui", "kikoku", "wado_ichimonji", "wind_spear").contains(id);
    }

    public static int group(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // With no registry key the id is empty, so no name rule matches and only the instanceof
        // checks and FruitCatalog decide the group.
        String id = key == null ? "" : key.m_135815_();
        Item item = stack.m_41720_();
        return group(id, FruitCatalog.fruit(stack) || id.contains("devil_fruit") || id.endsWith("_no_mi"), item instanceof SwordItem || item instanceof TridentItem || item instanceof BowItem || item instanceof CrossbowItem || item instanceof LegendWeaponItem || namedWeapon(id), item instanceof SpawnEggItem, item instanceof ArmorItem);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void build(BuildCreativeModeTabContentsEvent event) {
        if (!Set.of("demoniclegends", "minepiece").contains(event.getTabKey().m_135782_().m_135827_())) return;
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) event.accept(Content74.ORGANIZATION_CHANGER);
        var entries = event.getEntries();
        List<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> snapshot = new ArrayList<>();
        // The entries are copied first because the loops below remove and re-add them, so the sort
        // must work from a stable copy.
        for (var entry : entries) snapshot.add(Map.entry(entry.getKey(), entry.getValue()));
        // The last tie-breaker uses String.valueOf, so a stack with no registry key compares as
        // the text "null" instead of failing.
        snapshot.sort(Comparator.<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>comparingInt(entry -> group(entry.getKey())).thenComparing(entry -> entry.getKey().m_41786_().getString(), String.CASE_INSENSITIVE_ORDER).thenComparing(entry -> String.valueOf(ForgeRegistries.ITEMS.getKey(entry.getKey().m_41720_()))));
        // Re-insert all entries in sorted order
        for (var entry : snapshot) entries.remove(entry.getKey());
        // Each stack is put back with the visibility value copied in the snapshot, so reordering
        // keeps every entry's original visibility.
        for (var entry : snapshot) entries.put(entry.getKey(), entry.getValue());
    }

    private CreativeOrder74() {}
}
