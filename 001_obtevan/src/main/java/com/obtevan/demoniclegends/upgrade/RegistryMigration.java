/*
 * Handles item ids saved in old worlds that no longer resolve. Three renamed spawn eggs map to
 * their new names, every worldweapons path maps to the same path under demoniclegends, and
 * nidhogg_sigil is ignored. It also strips items that DuplicateMobs reports as hidden from
 * creative tab contents, at lowest priority so other listeners' entries are already present.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RegistryMigration {
    /**
     * Has no subscription of its own; the nested SavedRegistries class forwards the event here.
     */
    public static void missing(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS,
                "demoniclegends")) {
            String path = mapping.getKey().m_135815_();
            // Ignoring drops the old item instead of remapping it.
            if (path.equals("nidhogg_sigil")) {
                mapping.ignore();
                continue;
            }
            String replacement = switch (path) {
                case "warcury_beast_spawn_egg" -> "warcury_spawn_egg";
                case "marcus_mars_beast_spawn_egg" -> "marcus_mars_spawn_egg";
                case "ju_peter_beast_spawn_egg" -> "ju_peter_spawn_egg";
                default -> null;
            };
            // Paths without a listed replacement, or whose replacement is not currently
            // registered, get no action here.
            if (replacement != null) {
                ResourceLocation key = new ResourceLocation("demoniclegends", replacement);
                Item item = ForgeRegistries.ITEMS.getValue(key);
                // Both the value and the key check must pass before the old id is remapped.
                if (item != null && ForgeRegistries.ITEMS.containsKey(key)) mapping.remap(item);
            }
        }
        // Items that used to belong to the old mod id keep their path under this mod.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(
                ForgeRegistries.Keys.ITEMS, "worldweapons")) {
            ResourceLocation key = new ResourceLocation("demoniclegends", mapping.getKey().m_135815_());
            Item item = ForgeRegistries.ITEMS.getValue(key);
            if (item != null && ForgeRegistries.ITEMS.containsKey(key)) mapping.remap(item);
        }
    }

    /**
     * Listens on the default event bus, while the outer class is registered on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends")
    public static final class SavedRegistries {
        @SubscribeEvent
        public static void missing(MissingMappingsEvent event) {
            RegistryMigration.missing(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Matches are collected first and removed afterwards, so the entries are not changed while
        // they are being looped over.
        List<ItemStack> hidden = new ArrayList<>();
        for (var entry : event.getEntries())
            if (DuplicateMobs.hiddenItem(entry.getKey().m_41720_()))
                hidden.add(entry.getKey());
        hidden.forEach(event.getEntries()::remove);
    }
}
