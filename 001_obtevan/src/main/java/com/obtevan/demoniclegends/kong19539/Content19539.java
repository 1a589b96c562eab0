/*
 * Registers the kong monster type, its spawn egg and two bounce sounds, then subscribes to mod-bus
 * events that give the type its attributes and put the egg in the mod's creative tab. The entity
 * and the item go through the shared registers in DemonicLegends. The sounds use a register owned
 * by this class, so initialize has to be called for the two sounds to be registered at all.
 */
package com.obtevan.demoniclegends.kong19539;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Content19539 {

    /**
     * The type is a monster with a 0.96 by 2.88 hitbox, a client tracking range of 96 and an
     * update interval of 2 ticks.
     */
    public static final RegistryObject<EntityType<KongEntity19539>> KONG = DemonicLegends.ENTITIES.register("kong",
            () -> EntityType.Builder.m_20704_(KongEntity19539::new, MobCategory.MONSTER)
                    .m_20699_(0.96f, 2.88f)
                    .m_20702_(96)
                    .m_20717_(2)
                    .m_20712_("demoniclegends:kong"));

    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("kong_spawn_egg",
            () -> new ReliableEgg87(KONG, 0x761E32, 0xD8F0ED, new Item.Properties()));

    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,
            "demoniclegends");

    public static final RegistryObject<SoundEvent> BOUNCE_1 = SOUNDS.register("boundman_bounce_1",
            () -> SoundEvent.m_262824_(new ResourceLocation("demoniclegends",
                    "boundman_bounce_1")));

    public static final RegistryObject<SoundEvent> BOUNCE_2 = SOUNDS.register("boundman_bounce_2",
            () -> SoundEvent.m_262824_(new ResourceLocation("demoniclegends",
                    "boundman_bounce_2")));

    public static void initialize() {
        // The sound register is attached to the mod event bus here; without this call BOUNCE_1 and
        // BOUNCE_2 never resolve.
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Starts from the base entity's full attribute set and overrides only max health, which
        // becomes 700.
        event.put(KONG.get(), MonkeyDGarpEntity.createAttributes()
                .m_22268_(Attributes.f_22276_, 700.0)
                .m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is skipped, so the egg shows up only in the mod's own tab.
        if (event.getTab() == DemonicLegends.TAB.get()) event.accept(EGG);
    }

    private Content19539() {
    }
}
