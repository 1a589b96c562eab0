/*
 * Registers three creature entity types and one spawn egg per type with the mod's deferred entity
 * and item registers, then hooks them into two mod-bus events. The RegistryObject fields stay
 * empty until the registers fire and run the suppliers. The egg suppliers capture the entity
 * RegistryObject, not its value, so they do not need the type to exist yet. On attribute creation
 * each type gets an attribute set copied from a matching entity class. When creative tabs are
 * built, the three eggs go into the mod's own tab.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.elbaph.ElbaphCrewRegistry;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenRegistry;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElbaphRegistry {
    /**
     * Each type is built inside a supplier, so construction waits until the ENTITIES register
     * runs. The builder gets the constructor reference and the CREATURE category, and its last
     * call is passed the namespaced id string that matches the registered name.
     */
    public static final RegistryObject<EntityType<ElbaphLuffyEntity>> LUFFY = DemonicLegends.ENTITIES.register(
            "elbaph_luffy",
            () -> EntityType.Builder.<ElbaphLuffyEntity>m_20704_(
                            ElbaphLuffyEntity::new, MobCategory.CREATURE
                    )
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(24)
                    .m_20719_()
                    .m_20712_(
                            "demoniclegends:elbaph_luffy"
                    )
    );
    /**
     * The two hex ints are the colours ForgeSpawnEggItem takes for the egg. Passing LUFFY itself,
     * not LUFFY.get(), lets the item be built without resolving the entity type first.
     */
    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register(
            "elbaph_luffy_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    LUFFY,
                    0xb3392d,
                    0xecc653,
                    new Item.Properties()
            )
    );
    public static final RegistryObject<EntityType<ElbaphZoroEntity>> ZORO = DemonicLegends.ENTITIES.register(
            "elbaph_zoro",
            () -> EntityType.Builder.<ElbaphZoroEntity>m_20704_(
                            ElbaphZoroEntity::new, MobCategory.CREATURE
                    )
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(24)
                    .m_20719_()
                    .m_20712_(
                            "demoniclegends:elbaph_zoro"
                    )
    );
    public static final RegistryObject<Item> ZORO_EGG = DemonicLegends.ITEMS.register(
            "elbaph_zoro_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    ZORO,
                    0x7f9950,
                    0xdfbb56,
                    new Item.Properties()
            )
    );
    public static final RegistryObject<EntityType<ElbaphSanjiEntity>> SANJI = DemonicLegends.ENTITIES.register(
            "elbaph_sanji",
            () -> EntityType.Builder.<ElbaphSanjiEntity>m_20704_(
                            ElbaphSanjiEntity::new, MobCategory.CREATURE
                    )
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(24)
                    .m_20719_()
                    .m_20712_(
                            "demoniclegends:elbaph_sanji"
                    )
    );
    public static final RegistryObject<Item> SANJI_EGG = DemonicLegends.ITEMS.register(
            "elbaph_sanji_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    SANJI,
                    0x2862b3,
                    0xf3d071,
                    new Item.Properties()
            )
    );

    /**
     * Only forwards to KrakenRegistry and then ElbaphCrewRegistry, in that order.
     */
    public static void initialize() {
        KrakenRegistry.initialize();
        ElbaphCrewRegistry.initialize();
    }

    /**
     * LUFFY reuses LuffyWanoCountryEntity's attribute builder and adds JoyboyRegistry's FORM at 0
     * and SIZE at 1, so both of those registry objects must be registered before this MOD-bus
     * event fires. ZORO and SANJI take their Onigashima counterparts' builders unchanged.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent e) {
        e.put(
                LUFFY.get(),
                LuffyWanoCountryEntity.createAttributes()
                        .m_22268_(
                                JoyboyRegistry.FORM.get(),
                                0D
                        )
                        .m_22268_(
                                JoyboyRegistry.SIZE.get(),
                                1D
                        )
                        .m_22265_()
        );
        e.put(
                ZORO.get(),
                ZoroOnigashimaEntity.createAttributes().m_22265_()
        );
        e.put(
                SANJI.get(),
                SanjiOnigashimaEntity.createAttributes().m_22265_()
        );
    }

    /**
     * The tab is compared by reference against the mod's TAB. The eggs are added only there, in
     * Luffy, Zoro, Sanji order.
     */
    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent e) {
        if (e.getTab() == DemonicLegends.TAB.get()) {
            e.accept(EGG);
            e.accept(ZORO_EGG);
            e.accept(SANJI_EGG);
        }
    }
}
