/*
 * Reorders this mod's creative tab at LOWEST priority. It drops spawn eggs that
 * DuplicateMobs.hiddenItem hides, removes every entry and puts the rest back sorted. Items sort by
 * group, which sorts an item path into fruit, weapon, spawn egg or other, then by order, the index
 * in the matching fixed list, then by the path itself.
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

@Mod.EventBusSubscriber(
        modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeInventory {
    /**
     * Fruits on this list sort first and in this order; other paths ending in _devil_fruit share
     * group 0 and follow by name.
     */
    private static final List<String> FRUITS = List.of("imu_devil_fruit",
            "nidhogg_devil_fruit", "thorn_devil_fruit", "nightmare_devil_fruit",
            "itsumade_devil_fruit", "fengxi_devil_fruit", "sandworm_devil_fruit",
            "jiki_jiki_no_mi", "kaze_kaze_no_mi", "fenrir_devil_fruit");

    private static final List<String> WEAPONS = List.of("hammer", "gram_sword",
            "longinus_spear", "honebami_toshiro", "skull_crescent_axe",
            "cloud_hook_staff", "sword_of_the_wailing_void",
            "flame_crossguard_sword", "imuko_trident");

    /**
     * Spawn eggs missing from this list still land in group 2, after every listed one.
     */
    private static final List<String> CHARACTERS = List.of(
            "imu_spawn_egg", "imuko_spawn_egg", "saturn_spawn_egg",
            "ethanbaron_v_nusjuro_spawn_egg", "ju_peter_spawn_egg",
            "warcury_spawn_egg", "marcus_mars_spawn_egg", "harald_spawn_egg",
            "killingham_spawn_egg", "sommers_spawn_egg", "garling_spawn_egg",
            "shamrock_spawn_egg", "gunko_spawn_egg",
            "shanks_knightsof_god_spawn_egg", "loki_spawn_egg",
            "rocks_spawn_egg", "rocks_demonic_spawn_egg",
            "dorry_demonic_spawn_egg", "broggy_demonic_spawn_egg",
            "elbaph_luffy_spawn_egg", "elbaph_zoro_spawn_egg",
            "elbaph_sanji_spawn_egg", "eustass_kid_spawn_egg",
            "dragon_spawn_egg", "vegapunk_steve_spawn_egg",
            "iron_giant_spawn_egg", "rain_god_zaza_spawn_egg",
            "cerberus_spawn_egg", "ragnir_spawn_egg");

    /**
     * Unlisted ids get ordered.size(), so an unlisted fruit gets 10 and sorts after all ten listed
     * fruits.
     */
    private static int position(List<String> ordered, String id) {
        int index = ordered.indexOf(id);
        return index < 0 ? ordered.size() : index;
    }

    /**
     * Checks run in this order, so jiki_jiki_no_mi is group 0 only through FRUITS, and a weapon
     * path ending in _devil_fruit would be group 0.
     */
    public static int group(String id) {
        if (FRUITS.contains(id) || id.endsWith("_devil_fruit")) return 0;
        if (WEAPONS.contains(id)) return 1;
        if (id.endsWith("_spawn_egg")) return 2;
        return 3;
    }

    /**
     * Everything in group 3 gets 0, which leaves the path tie-break to order it.
     */
    public static int order(String id) {
        return switch (group(id)) {
            case 0 -> position(FRUITS, id);
            case 1 -> position(WEAPONS, id);
            case 2 -> position(CHARACTERS, id);
            default -> 0;
        };
    }

    private static String name(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(
                stack.m_41720_());
        return id == null ? "" : id.m_135815_();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void build(BuildCreativeModeTabContentsEvent event) {
        // Only this mod's TAB is changed; events for other tabs return at once.
        if (event.getTab() != DemonicLegends.TAB.get()) return;

        // Drop hidden duplicates, then re-insert the rest sorted by group,
        // in-group order and registry path.
        List<ItemStack> stacks = new ArrayList<>();
        // Keyed by identity so each exact stack instance finds its own visibility when it is put
        // back.
        Map<ItemStack, CreativeModeTab.TabVisibility> visibility =
                new IdentityHashMap<>();
        for (var entry : event.getEntries()) {
            if (DuplicateMobs.hiddenItem(entry.getKey().m_41720_())) continue;
            stacks.add(entry.getKey());
            visibility.put(entry.getKey(), entry.getValue());
        }
        stacks.sort(Comparator.comparingInt(
                (ItemStack stack) -> group(name(stack)))
                .thenComparingInt(stack -> order(name(stack)))
                .thenComparing(CreativeInventory::name));

        // Keys are copied to a separate list first so entries are not removed while the event's
        // map is being iterated.
        List<ItemStack> existing = new ArrayList<>();
        for (var entry : event.getEntries()) existing.add(entry.getKey());
        existing.forEach(event.getEntries()::remove);
        // Hidden stacks were never added to stacks, so they are the only entries not put back.
        for (ItemStack stack : stacks) {
            event.getEntries().put(stack, visibility.get(stack));
        }
    }
}
