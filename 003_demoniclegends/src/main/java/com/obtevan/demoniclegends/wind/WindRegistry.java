/*
 * Registers the wind fruit and its sword, builds a common config with an environmental damage
 * toggle and a per-dimension storm cap, and puts the fruit in the mod's creative tab and an
 * external devil fruit loot table. Static fields fill on class load, and initialize then registers
 * the wind network and the config.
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

@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD)
public final class WindRegistry {
 /**
  * A deferred handle whose get is only valid after registration, as when the loot table loads.
  */
 public static final RegistryObject<Item> FRUIT=DemonicLegends.ITEMS.register("kaze_kaze_no_mi",WindFruitItem::new);
 /**
  * Diamond tier with 3 added damage and -1.8 attack speed, and the stack size is limited to one.
  */
 public static final RegistryObject<Item> SWORD=DemonicLegends.ITEMS.register("spirit_of_zephyr",()->new SwordItem(Tiers.DIAMOND,3,-1.8f,new Item.Properties().m_41487_(1)));
 public static final ForgeConfigSpec SPEC; public static final ForgeConfigSpec.BooleanValue TERRAIN; public static final ForgeConfigSpec.IntValue MAX_STORMS;
 static{ForgeConfigSpec.Builder b=new ForgeConfigSpec.Builder();b.push("wind");TERRAIN=b.define("environmentalDamage",true);MAX_STORMS=b.defineInRange("maximumLargeStormsPerDimension",3,1,8);b.pop();SPEC=b.build();}
 /**
  * SPEC is already built here because the static block runs when the class loads.
  */
 public static void initialize(){WindNetwork.register();ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,SPEC,"mine-piece-new-era-wind.toml");}
 /**
  * The event fires once per tab, so the check adds the fruit to the mod's own tab only.
  */
 @SubscribeEvent public static void creative(BuildCreativeModeTabContentsEvent e){if(e.getTab()==DemonicLegends.TAB.get())e.accept(FRUIT);}
 /**
  * Three fixed lines follow the parent's tooltip lines.
  */
 public static final class WindFruitItem extends ItemDevilFruitItem{@Override public void m_7373_(ItemStack s,Level l,List<Component> t,TooltipFlag f){super.m_7373_(s,l,t,f);t.add(Component.m_237113_("Kaze Kaze no Mi • Wind Logia"));t.add(Component.m_237113_("C fruit mode • R select • Z use"));t.add(Component.m_237113_("13 bounty-scaled wind techniques • MinePiece flight"));}}
 /**
  * Loot table events fire on the game bus, so this nested class keeps the default bus. One roll at
  * a 1.2% chance adds the fruit to that single table.
  */
 @Mod.EventBusSubscriber(modid="demoniclegends") public static final class Loot{@SubscribeEvent public static void loot(LootTableLoadEvent e){if(e.getName().toString().equals("minepiece:loot_devil_fruit"))e.getTable().addPool(LootPool.m_79043_().name("newera_wind").m_165133_(ConstantValue.m_165692_(1)).m_79080_(LootItemRandomChanceCondition.m_81927_(0.012f)).m_79076_(LootItem.m_79579_(FRUIT.get())).m_79082_());}}
 private WindRegistry(){}
}
