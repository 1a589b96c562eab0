/*
 * Registers the mob's entity type and spawn egg through deferred registers on the mod event bus,
 * and hooks attribute creation and creative tab filling. The constructor registers both
 * DeferredRegisters before any RegistryObject is read. attributes(), creativeTab() and the client
 * renderer binding all read DOFLAMINGO or SPAWN_EGG only inside events fired after registration.
 * On the client, ClientEvents pairs the type with DoflamingoRenderer.
 */
package com.obtevan.doflamingomob;

import com.obtevan.demoniclegends.update19828.ReliableEgg87;
import com.obtevan.doflamingomob.client.DoflamingoRenderer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Doflamingo's registrations and client renderer binding. */
@Mod(DoflamingoMod.ID)
public class DoflamingoMod {
    public static final String ID = "doflamingomob";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    /**
     * Uses the MONSTER category, a size of 0.9F by 2.25F and m_20702_(10), and builds the type
     * with the id doflamingomob:doflamingo.
     */
    public static final RegistryObject<EntityType<DoflamingoEntity>> DOFLAMINGO = ENTITIES.register("doflamingo",
        () -> EntityType.Builder.m_20704_(DoflamingoEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 2.25F).m_20702_(10).m_20712_(ID + ":doflamingo"));

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    /**
     * The egg is given the RegistryObject rather than a resolved type, together with two RGB
     * colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("doflamingo_spawn_egg",
        () -> new ReliableEgg87(DOFLAMINGO, 0xF4B4CE, 0x90163E, new Item.Properties()));

    public DoflamingoMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(bus); ITEMS.register(bus);
        bus.addListener(this::attributes); bus.addListener(this::creativeTab);
    }

    /**
     * Supplies the type's attribute set from DoflamingoEntity.attributes(), built here when the
     * event fires.
     */
    private void attributes(EntityAttributeCreationEvent event) { event.put(DOFLAMINGO.get(), DoflamingoEntity.attributes().m_22265_()); }

    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the f_256731_ tab receives the egg; every other tab event is ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) event.accept(SPAWN_EGG);
    }

    /**
     * Subscribed only on the client distribution, so renderer classes are not loaded on a
     * dedicated server.
     */
    @Mod.EventBusSubscriber(modid = ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(DOFLAMINGO.get(), DoflamingoRenderer::new);
        }
    }
}
