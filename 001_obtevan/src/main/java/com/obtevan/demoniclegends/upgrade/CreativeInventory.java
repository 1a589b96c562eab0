/*
 * Rebuilds the entry order of the mod's own tab and keeps each stack's visibility. build copies
 * the entries, except those DuplicateMobs.hiddenItem rejects, and sorts them by group, then by
 * index in the matching list, then by registry path. It then removes every original entry and puts
 * the sorted stacks back. group and order are public and work on the registry path alone.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Sorts the mod's creative tab into fruits, weapons, spawn eggs and everything else. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeInventory {
    /**
     * Fruit display order. Any path ending in _devil_fruit also falls into group 0, and fruits not
     * listed here sort after the listed ones.
     */
    private static final List<String> FRUITS = List.of(
            "imu_devil_fruit", "nidhogg_devil_fruit",
            "thorn_devil_fruit",
            "nightmare_devil_fruit",
            "itsumade_devil_fruit",
            "fengxi_devil_fruit", "sandworm_devil_fruit", "jiki_jiki_no_mi", "kaze_kaze_no_mi", "fenrir_devil_fruit");
    /**
     * Only these exact paths form group 1, so an unlisted weapon lands in group 3.
     */
    private static final List<String> WEAPONS = List.of(
            "hammer", "gram_sword", "longinus_spear", "honebami_toshiro",
            "skull_crescent_axe", "cloud_hook_staff", "sword_of_the_wailing_void",
            "flame_crossguard_sword", "imuko_trident");
    /**
     * An egg missing from this list still joins group 2 through its suffix and sorts after all
     * listed eggs, by name.
     */
    private static final List<String> CHARACTERS = List.of(
            "imu_spawn_egg", "imuko_spawn_egg", "saturn_spawn_egg",
            "ethanbaron_v_nusjuro_spawn_egg", "ju_peter_spawn_egg", "warcury_spawn_egg",
            "marcus_mars_spawn_egg", "harald_spawn_egg", "killingham_spawn_egg",
            "sommers_spawn_egg",
            "garling_spawn_egg", "shamrock_spawn_egg", "gunko_spawn_egg",
            "shanks_knightsof_god_spawn_egg", "loki_spawn_egg", "rocks_spawn_egg",
            "rocks_demonic_spawn_egg", "dorry_demonic_spawn_egg", "broggy_demonic_spawn_egg",
            "elbaph_luffy_spawn_egg", "elbaph_zoro_spawn_egg", "elbaph_sanji_spawn_egg",
            "eustass_kid_spawn_egg", "dragon_spawn_egg", "vegapunk_steve_spawn_egg",
            "iron_giant_spawn_egg", "rain_god_zaza_spawn_egg", "cerberus_spawn_egg",
            "ragnir_spawn_egg");

    /**
     * An unlisted item maps to the list size, one past the last index, so it follows every listed
     * item. For example, an unlisted fruit gets 10 with the current ten-entry FRUITS list.
     */
    private static int position(List<String> list, String item) {
        int index = list.indexOf(item);
        return index < 0 ? list.size() : index;
    }

    /**
     * The checks run in order, so a fruit match wins over the weapon and egg rules, and a listed
     * weapon wins over the _spawn_egg suffix.
     */
    public static int group(String item) {
        if (FRUITS.contains(item) || item.endsWith("_devil_fruit")) return 0;
        if (WEAPONS.contains(item)) return 1;
        if (item.endsWith("_spawn_egg")) return 2;
        return 3;
    }

    /**
     * Group 3 returns 0 for every item, so those items are ordered by name alone in the final
     * comparator.
     */
    public static int order(String item) {
        return switch (group(item)) {
            case 0 -> position(FRUITS, item);
            case 1 -> position(WEAPONS, item);
            case 2 -> position(CHARACTERS, item);
            default -> 0;
        };
    }

    /**
     * An item with no registry key yields the empty path and falls into group 3.
     */
    private static String name(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.m_135815_();
    }

    /**
     * LOWEST priority lets other listeners add their entries first, so those entries are included
     * in the sort.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void build(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != DemonicLegends.TAB.get()) return;
        List<ItemStack> stacks = new ArrayList<>();
        // An identity map, so each lookup matches the exact stack instance taken from the entries
        // and reinserted below.
        Map<ItemStack, CreativeModeTab.TabVisibility> visibility = new IdentityHashMap<>();
        for (var entry : event.getEntries()) {
            // Items hidden as duplicate mobs are left out of the tab.
            if (DuplicateMobs.hiddenItem(entry.getKey().m_41720_())) continue;
            stacks.add(entry.getKey());
            visibility.put(entry.getKey(), entry.getValue());
        }
        stacks.sort(Comparator.comparingInt((ItemStack stack) -> group(name(stack)))
                .thenComparingInt(stack -> order(name(stack)))
                .thenComparing(CreativeInventory::name));
        // The keys are copied into a list before removal, so the entries are not modified while
        // they are being iterated.
        var originals = new ArrayList<ItemStack>();
        event.getEntries().forEach(entry -> originals.add(entry.getKey()));
        originals.forEach(event.getEntries()::remove);
        // Every original is removed before this, so the stacks are added back in sorted order.
        stacks.forEach(stack -> event.getEntries().put(stack, visibility.get(stack)));
    }
}
