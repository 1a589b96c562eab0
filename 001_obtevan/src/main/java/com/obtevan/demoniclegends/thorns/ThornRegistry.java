/*
 * Registers the thorn content on the mod's item and entity registers: two ability fruits, the gun
 * snake, needle and effect entity types, and a spawn egg for the snake. It then supplies the
 * snake's attributes and places the fruits and egg in the mod's creative tab through mod-bus
 * events.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The fruits differ only in the number passed to AbilityFruitItem, 3 and 4. All three entity types
 * share the same builder settings of 24 and 1; the snake is sized 5.8 and 6, the needle 0.45
 * square and the effect 1 by 1. initialize has an empty body, so calling it only loads the class,
 * which runs these static registrations. The snake's attributes start from
 * GunkoEntity.createAttributes with four values replaced, and the tab handler adds items only when
 * the event's tab is DemonicLegends.TAB.
 */
@Mod.EventBusSubscriber(modid="demoniclegends",bus=Mod.EventBusSubscriber.Bus.MOD)public final class ThornRegistry{public static final RegistryObject<Item> THORN_FRUIT=DemonicLegends.ITEMS.register("thorn_devil_fruit",()->new AbilityFruitItem(3));public static final RegistryObject<Item> NIGHTMARE_FRUIT=DemonicLegends.ITEMS.register("nightmare_devil_fruit",()->new AbilityFruitItem(4));public static final RegistryObject<EntityType<GunSnake>> SNAKE=DemonicLegends.ENTITIES.register("thorn_gun_snake",()->EntityType.Builder.<GunSnake>m_20704_(GunSnake::new,MobCategory.CREATURE).m_20699_(5.8F,6F).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:thorn_gun_snake"));public static final RegistryObject<EntityType<ThornNeedle>> NEEDLE=DemonicLegends.ENTITIES.register("thorn_needle",()->EntityType.Builder.<ThornNeedle>m_20704_(ThornNeedle::new,MobCategory.MISC).m_20699_(0.45F,0.45F).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:thorn_needle"));public static final RegistryObject<EntityType<ThornEffect>> EFFECT=DemonicLegends.ENTITIES.register("thorn_effect",()->EntityType.Builder.<ThornEffect>m_20704_(ThornEffect::new,MobCategory.MISC).m_20699_(1F,1F).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:thorn_effect"));public static final RegistryObject<Item> SNAKE_EGG=DemonicLegends.ITEMS.register("thorn_gun_snake_spawn_egg",()->new ReliableEgg87(SNAKE,0x294E47,0x913249,new Item.Properties()));public static void initialize(){}@SubscribeEvent public static void attributes(EntityAttributeCreationEvent event){event.put(SNAKE.get(),GunkoEntity.createAttributes()
.m_22268_(Attributes.f_22276_,180)
.m_22268_(Attributes.f_22279_,.34)
.m_22268_(Attributes.f_22277_,96)
.m_22268_(Attributes.f_22284_,24)
.m_22265_());}@SubscribeEvent public static void tab(BuildCreativeModeTabContentsEvent event){if(event.getTab()==DemonicLegends.TAB.get()){event.accept(THORN_FRUIT);event.accept(NIGHTMARE_FRUIT);event.accept(SNAKE_EGG);}}}
