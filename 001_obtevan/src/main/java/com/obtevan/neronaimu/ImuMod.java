/*
 * Declares the Forge registrations for this part of the mod, all under the ID namespace: entity
 * types for the Imu and its projectiles, a spawn egg and a focus item. MOD_ID is a separate value,
 * used by the event subscribers that attach to the mod. register must be given the mod event bus
 * so the deferred registers fire and the attribute and creative-tab listeners are added. The
 * RegistryObject fields resolve only after that registration has run.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ImuMod {
    public static final String MOD_ID = "demoniclegends";
    public static final String ID = "neronaimu";
    /**
     * Entries are built from their suppliers when the registry event fires, not when these fields
     * are initialised.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);

    /**
     * Only IMU uses MobCategory.CREATURE, and the other types use MISC. The last builder call on
     * each line receives the type's id in the ID namespace.
     */
    public static final RegistryObject<EntityType<ImuEntity>> IMU = ENTITIES.register("imu", () -> EntityType.Builder.m_20704_(ImuEntity::new, MobCategory.CREATURE).m_20699_(1.05F, 3.5F).m_20702_(32).m_20717_(2).m_20712_(ID + ":imu"));
    public static final RegistryObject<EntityType<NemesisEntity>> NEMESIS = ENTITIES.register("nemesis_blade", () -> EntityType.Builder.<NemesisEntity>m_20704_(NemesisEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(32).m_20717_(1).m_20712_(ID + ":nemesis_blade"));
    /**
     * The egg receives the IMU RegistryObject itself rather than a resolved entity type.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("imu_spawn_egg", () -> new ReliableEgg87(IMU, 0x15101b, 0xf0f2f2, new Item.Properties()));
    public static final RegistryObject<EntityType<DemonicOrbEntity>> DEMONIC_ORB = ENTITIES.register("demonic_orb", () -> EntityType.Builder.<DemonicOrbEntity>m_20704_(DemonicOrbEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(12).m_20717_(1).m_20712_(ID + ":demonic_orb"));
    public static final RegistryObject<EntityType<ShadowSwordEntity>> SHADOW_SWORD = ENTITIES.register("shadow_sword", () -> EntityType.Builder.<ShadowSwordEntity>m_20704_(ShadowSwordEntity::new, MobCategory.MISC).m_20699_(0.6F, 0.6F).m_20702_(16).m_20717_(1).m_20712_(ID + ":shadow_sword"));
    public static final RegistryObject<EntityType<MorningStarEntity>> MORNING_STAR = ENTITIES.register("morning_star_ball", () -> EntityType.Builder.<MorningStarEntity>m_20704_(MorningStarEntity::new, MobCategory.MISC).m_20699_(1.5F, 1.5F).m_20702_(32).m_20717_(1).m_20712_(ID + ":morning_star_ball"));
    public static final RegistryObject<Item> MORNING_STAR_FOCUS = ITEMS.register("morning_star_focus", () -> new Item(new Item.Properties().m_41487_(1)));

    private ImuMod() {}

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        bus.addListener(ImuMod::attributes);
        bus.addListener(ImuMod::creative);
    }

    private static void attributes(EntityAttributeCreationEvent e) {
        // IMU is the only type given attributes here, built from ImuEntity.attributes(). This
        // event fires after registration, so IMU.get() resolves.
        e.put(IMU.get(), ImuEntity.attributes().m_22265_());
    }

    private static void creative(BuildCreativeModeTabContentsEvent e) {
        // The spawn egg is added only to the tab whose key equals CreativeModeTabs.f_256731_.
        // Every other tab is left unchanged.
        if (e.getTabKey() == CreativeModeTabs.f_256731_) e.accept(SPAWN_EGG);
    }
}
