/*
 * Registers the Pudding mob and the wind tornado entity types, plus a Pudding spawn egg and the
 * wind spear item, and wires Pudding into attribute creation and the creative tabs. Entity types
 * live in this class's own deferred register, which only reaches the game once init is called with
 * the mod bus. The two items are added to RaceContent.ITEMS instead. Both event handlers run on
 * the mod bus and read PUDDING and EGG, so those must already be registered when the events fire.
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.races1960.RaceContent;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Content1970 {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "demoniclegends");

    public static final RegistryObject<EntityType<PuddingEntity>> PUDDING = ENTITIES.register("pudding", () ->
            EntityType.Builder.<PuddingEntity>m_20704_(PuddingEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F)
                    .m_20702_(80).m_20717_(3)
                    .m_20712_("demoniclegends:pudding"));
    /**
     * Miscellaneous-category entity, registered as "wind_tornado1970"; WindMoves1970.cast creates
     * instances through TORNADO.
     */
    public static final RegistryObject<EntityType<WindTornado>> TORNADO = ENTITIES.register("wind_tornado1970", () ->
            EntityType.Builder.<WindTornado>m_20704_(WindTornado::new, MobCategory.MISC).m_20699_(2.0F, 2.0F)
                    .m_20702_(128).m_20717_(3).m_20719_()
                    .m_20712_("demoniclegends:wind_tornado1970"));
    /**
     * The egg is given the PUDDING registry object itself and two colour values.
     */
    public static final RegistryObject<Item> EGG = RaceContent.ITEMS.register("pudding_spawn_egg",
            () -> new ReliableEgg87(PUDDING, 0xF2B4D1, 0xC58945, new Item.Properties()));
    public static final RegistryObject<Item> SPEAR =
            RaceContent.ITEMS.register("wind_spear", WindSpear::new);

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Pudding uses the attribute set built by its superclass BoaHancockEntity, so both share
        // the same base stats.
        event.put(PUDDING.get(), BoaHancockEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void tab(BuildCreativeModeTabContentsEvent event) {
        // Only tabs whose key resolves to the "demoniclegends" string get the egg; every other tab
        // is left unchanged.
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) event.accept(EGG);
    }

    /**
     * Must be called with the mod event bus during setup; otherwise PUDDING.get() and
     * TORNADO.get() have no registered value to return.
     */
    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
