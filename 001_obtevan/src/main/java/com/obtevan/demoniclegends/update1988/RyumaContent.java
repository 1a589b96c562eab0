/*
 * Registers the boss entity type and its spawn egg through two deferred registers, then, as
 * mod-bus listeners, gives the type its attribute table and places the egg in creative tabs.
 * initialize must be called while the mod is loading, since it fetches the mod bus from
 * FMLJavaModLoadingContext to attach both registers; PRIME_RYUMA.get() in the listeners only
 * resolves after that registration.
 */
package com.obtevan.demoniclegends.update1988;

import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RyumaContent {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "demoniclegends");
    public static final DeferredRegister<net.minecraft.world.item.Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");

    /**
     * The id string passed at build time repeats the register name, prime_ryuma in this mod's
     * namespace.
     */
    public static final RegistryObject<EntityType<PrimeRyumaEntity>> PRIME_RYUMA = ENTITIES.register("prime_ryuma",
            () -> EntityType.Builder.<PrimeRyumaEntity>m_20704_(PrimeRyumaEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F).m_20702_(12).m_20717_(3)
                    .m_20712_("demoniclegends:prime_ryuma"));
    public static final RegistryObject<net.minecraft.world.item.Item> EGG = ITEMS.register("prime_ryuma_spawn_egg",
            () -> new ReliableEgg87(PRIME_RYUMA, 0xF1F0E6, 0x347F57, new net.minecraft.world.item.Item.Properties()));

    public static void initialize() {
        IEventBus bus = net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(bus);
        ITEMS.register(bus);
    }

    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent event) {
        // ryumaAttributes, and with it HealthLimit1958.ensure, runs here when the event fires, not
        // at class load.
        event.put(PRIME_RYUMA.get(), PrimeRyumaEntity.ryumaAttributes().m_22265_());
    }

    @SubscribeEvent public static void tab(BuildCreativeModeTabContentsEvent event) {
        // Every tab whose key namespace is demoniclegends receives the egg, so with several such
        // tabs it appears in each.
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) {
            event.accept(EGG);
        }
    }

    private RyumaContent() {}
}
