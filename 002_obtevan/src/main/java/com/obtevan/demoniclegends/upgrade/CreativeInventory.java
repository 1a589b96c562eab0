/*
 * Reorders the mod's own creative tab after other contributors have filled it. Each entry is
 * copied out with its visibility unless DuplicateMobs hides its item. The copy is sorted by group,
 * then list position, then registry path. The tab is then emptied and refilled in that order, so
 * hidden items are dropped.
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

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeInventory {
    /**
     * Listed fruits come first, in this order; other ids ending in _devil_fruit still fall in the
     * fruit group, after these.
     */
    private static final List<String> FRUITS = List.of(
            "imu_devil_fruit",
            "nidhogg_devil_fruit",
            "thorn_devil_fruit",
            "nightmare_devil_fruit",
            "itsumade_devil_fruit",
            "fengxi_devil_fruit",
            "sandworm_devil_fruit");
    /**
     * Weapons are matched only by exact id, so an unlisted weapon falls to the last group.
     */
    private static final List<String> WEAPONS = List.of(
            "hammer",
            "gram_sword",
            "longinus_spear",
            "honebami_toshiro",
            "skull_crescent_axe",
            "cloud_hook_staff",
            "sword_of_the_wailing_void",
            "flame_crossguard_sword",
            "imuko_trident");
    /**
     * Any id ending in _spawn_egg joins the egg group; this list only orders the eggs it names,
     * ahead of the rest.
     */
    private static final List<String> CHARACTERS = List.of(
            "imu_spawn_egg",
            "imuko_spawn_egg",
            "saturn_spawn_egg",
            "ethanbaron_v_nusjuro_spawn_egg",
            "ju_peter_spawn_egg",
            "warcury_spawn_egg",
            "marcus_mars_spawn_egg",
            "harald_spawn_egg",
            "killingham_spawn_egg",
            "sommers_spawn_egg",
            "garling_spawn_egg",
            "shamrock_spawn_egg",
            "gunko_spawn_egg",
            "shanks_knightsof_god_spawn_egg",
            "loki_spawn_egg",
            "rocks_spawn_egg",
            "rocks_demonic_spawn_egg",
            "dorry_demonic_spawn_egg",
            "broggy_demonic_spawn_egg",
            "elbaph_luffy_spawn_egg",
            "elbaph_zoro_spawn_egg",
            "elbaph_sanji_spawn_egg",
            "eustass_kid_spawn_egg",
            "dragon_spawn_egg",
            "vegapunk_steve_spawn_egg",
            "iron_giant_spawn_egg",
            "rain_god_zaza_spawn_egg",
            "cerberus_spawn_egg",
            "ragnir_spawn_egg");

    private static int position(List<String> order, String id) {
        int index = order.indexOf(id);
        // An unlisted id takes the list size, so it sorts after every listed id; for example, an
        // unlisted fruit gets 7.
        return index < 0 ? order.size() : index;
    }

    /* Devil fruits come first, then weapons, then spawn eggs, then everything else;
     * within a group the lists above give the order and unlisted items follow them. */
    public static int group(String id) {
        if (FRUITS.contains(id) || id.endsWith("_devil_fruit")) return 0;
        if (WEAPONS.contains(id)) return 1;
        if (id.endsWith("_spawn_egg")) return 2;
        return 3;
    }

    public static int order(String id) {
        return switch (group(id)) {
            case 0 -> position(FRUITS, id);
            case 1 -> position(WEAPONS, id);
            case 2 -> position(CHARACTERS, id);
            // Ungrouped items all share 0, so the final name comparison alone orders them.
            default -> 0;
        };
    }

    private static String name(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.m_135815_();
    }

    /**
     * Lowest priority lets other handlers add their entries before the tab is sorted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void build(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != DemonicLegends.TAB.get()) return;
        List<ItemStack> snapshot = new ArrayList<>();
        // Visibility is kept by stack identity, because the same stack objects are put back later.
        Map<ItemStack, CreativeModeTab.TabVisibility> visibility = new IdentityHashMap<>();

        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> entry : event.getEntries()) {
            if (DuplicateMobs.hiddenItem(entry.getKey().m_41720_())) continue;
            snapshot.add(entry.getKey());
            visibility.put(entry.getKey(), entry.getValue());
        }
        // For example, gram_sword gets group 1 and order 1, landing right after hammer; spawn eggs
        // share group 2 and follow all weapons.
        snapshot.sort(Comparator
                .comparingInt((ItemStack stack) -> group(name(stack)))
                .thenComparingInt(stack -> order(name(stack)))
                .thenComparing(CreativeInventory::name));

        List<ItemStack> registered = new ArrayList<>();
        // Keys are copied first so that entries are not removed while the map is being iterated.
        for (var entry : event.getEntries()) registered.add(entry.getKey());
        registered.forEach(event.getEntries()::remove);
        for (ItemStack stack : snapshot) {
            event.getEntries().put(stack, visibility.get(stack));
        }
    }
}
