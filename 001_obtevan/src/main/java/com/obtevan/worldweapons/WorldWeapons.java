/*
 * Declares seven weapon items and one creative tab through deferred registers, which take effect
 * only once register is given the mod event bus. Items are registered under the MODID namespace,
 * while the tab uses the worldweapons namespace. The tab's icon and contents call get on the
 * registry objects inside suppliers, so the items are read only after registration has run.
 */
package com.obtevan.worldweapons;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WorldWeapons {
    public static final String MODID = "demoniclegends";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "worldweapons");

    /**
     * Each supplier builds its item when the register fires, and the number is the reach value
     * passed to the constructor. The staff uses 2.2, and every other entry uses 1.5.
     */
    public static final RegistryObject<Item> CROSSGUARD = ITEMS.register("flame_crossguard_sword", () -> new WeaponSword(1.5));
    public static final RegistryObject<Item> AXE = ITEMS.register("skull_crescent_axe", () -> new WeaponAxe(1.5));
    public static final RegistryObject<Item> WAILING_VOID = ITEMS.register("sword_of_the_wailing_void", () -> new WeaponSword(1.5));
    public static final RegistryObject<Item> LONGINUS = ITEMS.register("longinus_spear", () -> new WeaponSword(1.5));
    public static final RegistryObject<Item> HONEBAMI = ITEMS.register("honebami_toshiro", () -> new WeaponSword(1.5));
    public static final RegistryObject<Item> STAFF = ITEMS.register("cloud_hook_staff", () -> new WeaponSword(2.2));
    public static final RegistryObject<Item> GRAM = ITEMS.register("gram_sword", () -> new WeaponSword(1.5));

    public static final RegistryObject<CreativeModeTab> WEAPONS_TAB = TABS.register("weapons", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.worldweapons.weapons"))
                    .m_257737_(() -> new ItemStack(WAILING_VOID.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(CROSSGUARD.get());
                        output.m_246326_(AXE.get());
                        output.m_246326_(WAILING_VOID.get());
                        output.m_246326_(LONGINUS.get());
                        output.m_246326_(HONEBAMI.get());
                        output.m_246326_(STAFF.get());
                        output.m_246326_(GRAM.get());
                    })
                    .m_257652_());

    /**
     * Must be called once during mod setup; without it neither register attaches to the bus and
     * the entries above never become available.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        TABS.register(bus);
    }
}
