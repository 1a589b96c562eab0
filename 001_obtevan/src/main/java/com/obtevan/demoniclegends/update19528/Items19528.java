/*
 * Registers a single item, eclipse, created by AceItem::new, through a DeferredRegister in the
 * demoniclegends namespace.
 */
package com.obtevan.demoniclegends.update19528;

import net.mcreator.minepiece.item.AceItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Items19528 {
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");
    public static final RegistryObject<Item> ECLIPSE =
            ITEMS.register("eclipse", AceItem::new);

    /**
     * ECLIPSE only resolves once this has handed ITEMS to the bus and item registration has run.
     */
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
