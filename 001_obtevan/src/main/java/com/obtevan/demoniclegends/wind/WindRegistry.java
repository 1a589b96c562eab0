/*
 * Registers the wind fruit and sword items and builds the wind config. initialize wires up the
 * network and the config file. The class listens on the mod bus for the creative tab, and its
 * nested Loot class listens on the default bus to add the fruit to one loot table.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.DemonicLegends;

import java.util.List;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WindRegistry {
    public static final RegistryObject<Item> FRUIT = DemonicLegends.ITEMS.register("kaze_kaze_no_mi", WindFruitItem::new);
    public static final RegistryObject<Item> SWORD = DemonicLegends.ITEMS.register("spirit_of_zephyr",
            () -> new SwordItem(Tiers.DIAMOND, 3, -1.8F, new Item.Properties().m_41487_(1)));
    /**
     * Assigned in the static block, so TERRAIN and MAX_STORMS are ready before any handler reads
     * them.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue TERRAIN;
    public static final ForgeConfigSpec.IntValue MAX_STORMS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Keys sit under the "wind" section. push and pop must pair up before build.
        builder.push("wind");
        TERRAIN = builder.define("environmentalDamage", true);
        // Defaults to 3 and accepts 1 to 8.
        MAX_STORMS = builder.defineInRange("maximumLargeStormsPerDimension", 3, 1, 8);
        builder.pop();
        SPEC = builder.build();
    }

    public static void initialize() {
        WindNetwork.register();
        // The network is registered first, then the COMMON config under its own file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "mine-piece-new-era-wind.toml");
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // The fruit appears only in the mod's own tab.
        if (event.getTab() == DemonicLegends.TAB.get()) event.accept(FRUIT);
    }

    public static final class WindFruitItem extends ItemDevilFruitItem {
        /**
         * Three fixed lines are appended after the parent's tooltip.
         */
        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag advanced) {
            super.m_7373_(stack, level, tips, advanced);
            tips.add(Component.m_237113_("Kaze Kaze no Mi \u2022 Wind Logia"));
            tips.add(Component.m_237113_("C fruit mode \u2022 R select \u2022 Z use"));
            tips.add(Component.m_237113_("13 bounty-scaled wind techniques \u2022 MinePiece flight"));
        }
    }

    /**
     * This class uses the default event bus, which LootTableLoadEvent is posted on, unlike the
     * outer mod-bus class.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends")
    public static final class Loot {
        @SubscribeEvent public static void loot(LootTableLoadEvent event) {
            // Only the table named minepiece:loot_devil_fruit is changed. The added pool rolls
            // once and yields the fruit with chance 0.012, about 1.2% of the time.
            if (event.getName().toString().equals("minepiece:loot_devil_fruit"))
                event.getTable().addPool(LootPool.m_79043_().name("newera_wind").m_165133_(ConstantValue.m_165692_(1.0F))
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(0.012F))
                        .m_79076_(LootItem.m_79579_((ItemLike) FRUIT.get())).m_79082_());
        }
    }

    private WindRegistry() {}
}
