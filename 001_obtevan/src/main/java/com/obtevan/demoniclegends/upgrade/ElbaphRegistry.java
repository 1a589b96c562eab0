/*
 * Registers the three Elbaph crew mob types with their spawn eggs. On the mod event bus it gives
 * each type its attributes and puts the eggs in the mod's creative tab. Each type is a 0.6 by 1.8
 * creature built from the matching Elbaph entity constructor, and each egg refers to its type
 * through the registry object and takes two colors. initialize triggers the Egghead, Kraken and
 * crew registries.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.egghead19545.EggheadRegistry;
import com.obtevan.demoniclegends.elbaph.ElbaphCrewRegistry;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenRegistry;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElbaphRegistry {
    /**
     * The id string passed to the builder repeats the registered name with the mod namespace; keep
     * the two in step if either is renamed.
     */
    public static final RegistryObject<EntityType<ElbaphLuffyEntity>> LUFFY = DemonicLegends.ENTITIES.register("elbaph_luffy", () -> EntityType.Builder.m_20704_(ElbaphLuffyEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.8F).m_20702_(24).m_20719_().m_20712_("demoniclegends:elbaph_luffy"));
    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("elbaph_luffy_spawn_egg", () ->
            new ReliableEgg87(LUFFY, 11745581, 15517267, new Item.Properties()));

    public static final RegistryObject<EntityType<ElbaphZoroEntity>> ZORO = DemonicLegends.ENTITIES.register("elbaph_zoro", () -> EntityType.Builder.m_20704_(ElbaphZoroEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.8F).m_20702_(24).m_20719_().m_20712_("demoniclegends:elbaph_zoro"));
    public static final RegistryObject<Item> ZORO_EGG = DemonicLegends.ITEMS.register("elbaph_zoro_spawn_egg", () ->
            new ReliableEgg87(ZORO, 8362320, 14662486, new Item.Properties()));

    public static final RegistryObject<EntityType<ElbaphSanjiEntity>> SANJI = DemonicLegends.ENTITIES.register("elbaph_sanji", () -> EntityType.Builder.m_20704_(ElbaphSanjiEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.8F).m_20702_(24).m_20719_().m_20712_("demoniclegends:elbaph_sanji"));
    public static final RegistryObject<Item> SANJI_EGG = DemonicLegends.ITEMS.register("elbaph_sanji_spawn_egg", () ->
            new ReliableEgg87(SANJI, 2646707, 15978609, new Item.Properties()));

    /**
     * Only forwards to the other registries' setup in this order and registers nothing itself.
     */
    public static void initialize() {
        EggheadRegistry.initialize();
        KrakenRegistry.initialize();
        ElbaphCrewRegistry.initialize();
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Luffy starts from the Wano Luffy attributes plus the two Joyboy attributes, with form
        // defaulting to 0 and size to 1. Each living type registered above needs an entry here to
        // have an attribute map.
        event.put(LUFFY.get(), LuffyWanoCountryEntity.createAttributes()
                .m_22268_(JoyboyRegistry.FORM.get(), 0.0)
                .m_22268_(JoyboyRegistry.SIZE.get(), 1.0)
                .m_22265_());
        // Zoro and Sanji use their parents' attributes unchanged.
        event.put(ZORO.get(), ZoroOnigashimaEntity.createAttributes().m_22265_());
        event.put(SANJI.get(), SanjiOnigashimaEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Eggs are added only to the mod's own tab, and other tabs are left alone.
        if (event.getTab() == DemonicLegends.TAB.get()) {
            event.accept(EGG);
            event.accept(ZORO_EGG);
            event.accept(SANJI_EGG);
        }
    }
}
