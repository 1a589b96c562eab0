/*
 * Registers the fruit item and the two entity types on the mod's registers, sets up networking in
 * initialize, and adds the fruit to the mod's creative tab.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD) public final class KidRegistry {
    public static final RegistryObject<Item> FRUIT=DemonicLegends.ITEMS.register("jiki_jiki_no_mi", MagnetFruitItem::new);
    /**
     * The 1x1 base size is replaced by KidConstruct's own per-model dimensions; tracking range is
     * 96 and the update interval 1.
     */
    public static final RegistryObject<EntityType<KidConstruct>> CONSTRUCT=DemonicLegends.ENTITIES.register("magnetic_construct",()->EntityType.Builder.<KidConstruct>m_20704_(KidConstruct::new,MobCategory.MISC).m_20699_(1,1).m_20702_(96).m_20717_(1).m_20712_("demoniclegends:magnetic_construct"));
    public static final RegistryObject<EntityType<MagnetShot>> SHOT=DemonicLegends.ENTITIES.register("magnetic_projectile",()->EntityType.Builder.<MagnetShot>m_20704_(MagnetShot::new,MobCategory.MISC).m_20699_(.35f,.35f).m_20702_(96).m_20717_(1).m_20712_("demoniclegends:magnetic_projectile"));
    /**
     * Only the mod's own tab receives the fruit.
     */
    public static void initialize(){KidNetwork.register();} @SubscribeEvent public static void tab(BuildCreativeModeTabContentsEvent e){if(e.getTab()==DemonicLegends.TAB.get())e.accept(FRUIT);} private KidRegistry(){}}
