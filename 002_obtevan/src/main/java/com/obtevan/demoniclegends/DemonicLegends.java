/*
 * Mod entry point that registers the legend entity types and their spawn eggs, the helper
 * entities, weapons, fruits and the creative tab, and connects every content module to Forge.
 * Static initialization fills the DeferredRegisters and the TYPES and EGGS maps. The constructor
 * then initializes each content module, refuses to start alongside separate neronaimu or
 * worldweapons mods, registers network channels, and attaches the registers to the mod event bus.
 * It also adds listeners for attributes, config and commands, and attributes() later reads TYPES
 * so that each legend type it holds gets attribute values.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.abyss19536.AbyssRegistry19536;
import com.obtevan.demoniclegends.cerberus.CerberusRegistry;
import com.obtevan.demoniclegends.davy19519.DavyBridge19519;
import com.obtevan.demoniclegends.elders.ElderRegistry;
import com.obtevan.demoniclegends.fenrir.FenrirRegistry;
import com.obtevan.demoniclegends.fruits.FruitRegistry;
import com.obtevan.demoniclegends.fuwa19533.FuwaRegistry19533;
import com.obtevan.demoniclegends.hak19525.HakRegistry19525;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kid.KidRegistry;
import com.obtevan.demoniclegends.kong19539.Content19539;
import com.obtevan.demoniclegends.nightmares.NightmareRegistry;
import com.obtevan.demoniclegends.races1960.RaceContent;
import com.obtevan.demoniclegends.ships.physics.FloatingShipRegistry;
import com.obtevan.demoniclegends.thorns.ThornRegistry;
import com.obtevan.demoniclegends.update19528.Items19528;
import com.obtevan.demoniclegends.update19819.Content78;
import com.obtevan.demoniclegends.update19820.Flag79;
import com.obtevan.demoniclegends.update1988.RyumaContent;
import com.obtevan.demoniclegends.upgrade.PossessionFormsRegistry;
import com.obtevan.demoniclegends.upgrade.PossessionNetwork;
import com.obtevan.demoniclegends.upgrade.Revision154;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;
import com.obtevan.demoniclegends.upgrade.UpgradeRegistry;
import com.obtevan.demoniclegends.venom1980.VenomContent;
import com.obtevan.neronaimu.ImuMod;
import com.obtevan.worldweapons.WorldWeapons;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(DemonicLegends.ID)
public final class DemonicLegends {
    /**
     * Namespace for every registry entry here, and also part of the tab's translation key
     * itemGroup.demoniclegends.
     */
    public static final String ID = "demoniclegends";

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, ID);

    /**
     * An EnumMap iterates in Profile declaration order, so the creative tab lists the eggs in that
     * order.
     */
    public static final Map<Profile, RegistryObject<EntityType<LegendEntity>>> TYPES = new EnumMap<>(Profile.class);

    public static final Map<Profile, RegistryObject<Item>> EGGS = new EnumMap<>(Profile.class);

    // One legend entity type per profile, except Ragnir (own native type) and Mars
    static {
        // This block must follow the TYPES and EGGS declarations, because static initializers run
        // top to bottom and the maps would still be null if the block came first.
        for (Profile profile : Profile.values()) {
            if (profile != Profile.RAGNIR && profile != Profile.MARS) {
                // The factory passes each instance its profile through VoidCerberus.create. Size
                // comes from the profile, and the value given to m_20702_ is 24 for giant profiles
                // and 12 otherwise.
                RegistryObject<EntityType<LegendEntity>> type = ENTITIES.register(profile.id,
                        () -> EntityType.Builder.<LegendEntity>m_20704_((entityType, level) -> VoidCerberus.create(entityType, level, profile),
                                MobCategory.CREATURE).m_20699_(profile.width, profile.height)
                                .m_20702_(profile.giant() ? 24 : 12).m_20717_(2).m_20719_()
                                .m_20712_(ID + ":" + profile.id));
                TYPES.put(profile, type);
                // NIDHOGG and KAIDO_FLAMING get an entity type but no spawn egg, so they don't
                // appear in the tab. Each egg receives the RegistryObject rather than the type,
                // because the type isn't built until registration.
                if (profile != Profile.NIDHOGG && profile != Profile.KAIDO_FLAMING && profile != Profile.MARS) {
                    EGGS.put(profile, ITEMS.register(profile.id + "_spawn_egg",
                            () -> new ForgeSpawnEggItem(type, profile.eggPrimary, profile.eggSecondary, new Item.Properties())));
                }
            }
        }
    }

    /**
     * Ragnir uses its own entity class with a fixed 5 by 11 size instead of a profile-built
     * LegendEntity type, and gets its attributes separately in attributes().
     */
    public static final RegistryObject<EntityType<NativeRagnirEntity>> RAGNIR = ENTITIES.register("ragnir",
            () -> EntityType.Builder.m_20704_(NativeRagnirEntity::new, MobCategory.CREATURE).m_20699_(5.0F, 11.0F)
                    .m_20702_(24).m_20717_(2).m_20719_().m_20712_(ID + ":ragnir"));

    public static final RegistryObject<Item> RAGNIR_EGG = ITEMS.register("ragnir_spawn_egg",
            () -> new ForgeSpawnEggItem(RAGNIR, 0xE8E9F0, 0x6A4CF2, new Item.Properties()));

    /**
     * These MISC-category types have fixed sizes and no spawn eggs.
     */
    public static final RegistryObject<EntityType<GuardianHalo>> HALO = ENTITIES.register("guardian_halo", () -> EntityType.Builder.<GuardianHalo>m_20704_(GuardianHalo::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(24).m_20717_(1).m_20719_().m_20712_(ID + ":guardian_halo"));

    public static final RegistryObject<EntityType<NidhoggBlast>> BLAST = ENTITIES.register("nidhogg_blast", () -> EntityType.Builder.<NidhoggBlast>m_20704_(NidhoggBlast::new, MobCategory.MISC).m_20699_(3.5F, 3.5F).m_20702_(24).m_20717_(1).m_20719_().m_20712_(ID + ":nidhogg_blast"));

    public static final RegistryObject<EntityType<ConversionPentagram>> PENTAGRAM = ENTITIES.register("conversion_pentagram", () -> EntityType.Builder.<ConversionPentagram>m_20704_(ConversionPentagram::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(24).m_20717_(1).m_20719_().m_20712_(ID + ":conversion_pentagram"));

    public static final RegistryObject<EntityType<RagnirBeam>> RAGNIR_BEAM = ENTITIES.register("ragnir_beam", () -> EntityType.Builder.<RagnirBeam>m_20704_(RagnirBeam::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_().m_20712_(ID + ":ragnir_beam"));

    public static final RegistryObject<EntityType<ShotgunPentagram>> SHOTGUN_PORTAL = ENTITIES.register("shotgun_pentagram", () -> EntityType.Builder.<ShotgunPentagram>m_20704_(ShotgunPentagram::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(24).m_20717_(1).m_20719_().m_20712_(ID + ":shotgun_pentagram"));

    public static final RegistryObject<EntityType<PentagramShell>> PENTAGRAM_SHELL = ENTITIES.register("pentagram_shell", () -> EntityType.Builder.<PentagramShell>m_20704_(PentagramShell::new, MobCategory.MISC).m_20699_(1.6F, 1.6F).m_20702_(32).m_20717_(1).m_20719_().m_20712_(ID + ":pentagram_shell"));

    public static final RegistryObject<EntityType<EnergyBeam>> ENERGY_BEAM = ENTITIES.register("energy_beam", () -> EntityType.Builder.<EnergyBeam>m_20704_(EnergyBeam::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_().m_20712_(ID + ":energy_beam"));

    public static final RegistryObject<Item> HAMMER = ITEMS.register("hammer",
            () -> new LegendWeaponItem("hammer", 24, -3.4F, 1.8));

    public static final RegistryObject<Item> TRIDENT = ITEMS.register("imuko_trident",
            () -> new LegendWeaponItem("imuko_trident", 14, -2.6F, 2.2));

    public static final RegistryObject<Item> IMU_FRUIT = ITEMS.register("imu_devil_fruit", () -> new LegendFruitItem());

    public static final RegistryObject<Item> NIDHOGG_FRUIT = ITEMS.register("nidhogg_devil_fruit", () -> new LegendFruitItem());

    /**
     * The display lambda runs when the tab is populated, after registration, so its .get() calls
     * resolve. It lists the legend eggs in Profile order, then the Ragnir egg, every World Weapons
     * item, the fruits, the weapons, and the Imu egg last.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("legends", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup." + ID))
                    .m_257737_(() -> new ItemStack(HAMMER.get()))
                    .m_257501_((parameters, output) -> {
                        EGGS.values().forEach(egg -> output.m_246326_(egg.get()));
                        output.m_246326_(RAGNIR_EGG.get());
                        WorldWeapons.ITEMS.getEntries().forEach(entry -> output.m_246326_(entry.get()));
                        output.m_246326_(IMU_FRUIT.get());
                        output.m_246326_(NIDHOGG_FRUIT.get());
                        output.m_246326_(HAMMER.get());
                        output.m_246326_(TRIDENT.get());
                        output.m_246326_(com.obtevan.neronaimu.ImuMod.SPAWN_EGG.get());
                    }).m_257652_());

    public DemonicLegends() {
        // All content modules initialize before the loaded-mod check, so their setup has already
        // run by the time that check can throw.
        JoyboyRegistry.initialize();
        Revision154.initialize();
        UpgradeRegistry.initialize();
        ThornRegistry.initialize();
        NightmareRegistry.initialize();
        ElderRegistry.initialize();
        VenomContent.initialize();
        FuwaRegistry19533.initialize();
        AbyssRegistry19536.initialize();
        HakRegistry19525.initialize();
        Content19539.initialize();
        RyumaContent.initialize();
        Content78.initialize();
        Flag79.initialize();
        FenrirRegistry.initialize();
        KidRegistry.initialize();
        FruitRegistry.initialize();
        CerberusRegistry.initialize();
        FloatingShipRegistry.initialize();
        PossessionFormsRegistry.initialize();
        // Stops startup when neronaimu or worldweapons is loaded as a separate mod, since this mod
        // registers that content itself through ImuMod and WorldWeapons.
        if (ModList.get().isLoaded("neronaimu") || ModList.get().isLoaded("worldweapons")) throw new IllegalStateException("Imu and World Weapons are included in Demonic Legends 1.11.0. Remove the separate Imu and World Weapons JARs from mods before starting.");
        // Channels are registered here at construction; DemonConversion and DemonRules send
        // through FlameNetwork.CHANNEL.
        FlameNetwork.register();
        UpgradeNetwork.register();
        PossessionNetwork.register();
        DavyBridge19519.registerNetwork();
        // This is the mod event bus, where registry and attribute-creation events arrive; it is
        // separate from MinecraftForge.EVENT_BUS, which is used for commands below.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // A DeferredRegister creates its entries only once attached to the mod bus; without this
        // step every RegistryObject.get() above would fail.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        ImuMod.register(bus);
        WorldWeapons.register(bus);
        Items19528.register(bus);
        // Other content initializes first, as RaceContent asks.
        RaceContent.initialize(bus);
        // Forge requires attributes for every living entity type, so without this listener the
        // legend types and Ragnir could not be spawned.
        bus.addListener(this::attributes);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, LegendsConfig.SPEC);
        // Commands register on the game-wide Forge bus rather than the mod bus.
        MinecraftForge.EVENT_BUS.addListener(LegendCommands::register);
    }

    /**
     * Each legend type takes attributes built from its own profile, and Ragnir uses its native
     * set. MARS has no entry in TYPES, so nothing is put for it.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        TYPES.forEach((profile, type) -> event.put(type.get(), LegendEntity.attributes(profile).m_22265_()));
        event.put(RAGNIR.get(), NativeRagnirEntity.nativeAttributes().m_22265_());
    }
}
