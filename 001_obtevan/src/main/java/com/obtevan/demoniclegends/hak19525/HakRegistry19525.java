/*
 * Registers content for the Rocks character. It adds a neutral effect in its own deferred
 * register, and a creature entity type, spawn egg and emblem item in the mod's shared registers.
 * Mod bus events then attach the entity's attributes, set its ground spawn rule, and put the egg
 * in the mod's creative tab. The effect register only takes part once initialize is called with
 * the mod event bus.
 */
package com.obtevan.demoniclegends.hak19525;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.hak19525.entity.RocksEntity;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HakRegistry19525 {
    /**
     * This register must be attached through initialize before registry events fire, or
     * SET_ANIMATION is never registered.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "demoniclegends");

    public static final RegistryObject<MobEffect> SET_ANIMATION = EFFECTS.register("hak_set_animation",
            () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x8B222A) {
            });

    /**
     * The entity is 0.6 blocks wide and 1.8 blocks tall, and its type is built with the id
     * "demoniclegends:rocks".
     */
    public static final RegistryObject<EntityType<RocksEntity>> ROCKS =
            DemonicLegends.ENTITIES.register("rocks", () -> EntityType.Builder
                    .m_20704_(RocksEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("demoniclegends:rocks"));

    /**
     * The egg spawns the ROCKS type and uses the two colors given.
     */
    public static final RegistryObject<Item> ROCKS_EGG =
            DemonicLegends.ITEMS.register("rocks_spawn_egg", () -> new ReliableEgg87(
                    ROCKS, 0x13121B, 0xAB6E52, new Item.Properties()));

    public static final RegistryObject<Item> EMBLEM =
            DemonicLegends.ITEMS.register("new_era_emblem", () -> new Item(new Item.Properties()));

    /**
     * Binds the effect register to the mod event bus. The entity and item registers live in
     * DemonicLegends and are attached there.
     */
    public static void initialize() {
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Every living entity type needs an attribute map, so Rocks gets the one built from
        // RocksEntity.createAttributes.
        event.put(ROCKS.get(), RocksEntity.createAttributes().m_22265_());
    }

    /**
     * Rocks spawns on the ground only where RocksTags19525 accepts the column.
     */
    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> SpawnPlacements.m_21754_(ROCKS.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, world, reason, pos, random) -> RocksTags19525.execute(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())));
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the spawn egg is added, and only to the mod's own tab; the emblem is not placed in
        // a tab here.
        if (event.getTab() == DemonicLegends.TAB.get()) {
            event.accept(ROCKS_EGG);
        }
    }
}
