/*
 * Declares deferred registers for entity types and items in the "demoniclegends" namespace. It
 * registers the elbaph_viking and celestial_dragon types, a viking spear and a spawn egg for each
 * type. initialize must attach both registers to the mod event bus, or none of these
 * RegistryObjects resolve. On the mod bus the class supplies both attribute sets and adds the
 * three items to creative tabs in its namespace.
 */
package com.obtevan.demoniclegends.update19819;

import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.BanditEntity;
import net.mcreator.minepiece.entity.CharlosEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
/** Registers the Elbaph viking and celestial dragon entities, their items, attributes and creative tab entries. */
public final class Content78 {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "demoniclegends");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");

    /**
     * The 3.1 by 10.7 size matches the fixed dimensions returned by GiantResident78.m_6972_ for
     * every pose.
     */
    public static final RegistryObject<EntityType<GiantResident78>> GIANT = ENTITIES.register("elbaph_viking", () -> EntityType.Builder.<GiantResident78>m_20704_(GiantResident78::new, MobCategory.MONSTER)
            .m_20699_(3.1F, 10.7F).m_20702_(10).m_20717_(3).m_20712_("demoniclegends:elbaph_viking"));
    public static final RegistryObject<EntityType<CelestialResident78>> NOBLE = ENTITIES.register("celestial_dragon", () -> EntityType.Builder.<CelestialResident78>m_20704_(CelestialResident78::new, MobCategory.MONSTER)
            .m_20699_(0.7F, 2.0F).m_20702_(8).m_20712_("demoniclegends:celestial_dragon"));

    /**
     * An iron-tier sword with attack modifier 4 and speed modifier -2.8; GiantResident78 looks it
     * up by the id "demoniclegends:viking_spear" for variants whose value modulo 3 is 2.
     */
    public static final RegistryObject<Item> SPEAR = ITEMS.register("viking_spear", () -> new SwordItem(Tiers.IRON, 4, -2.8F, new Item.Properties()));
    /**
     * Each egg gets the RegistryObject itself, so the entity type is not resolved while the item
     * is built; the two hex values are passed through to ReliableEgg87 unchanged.
     */
    public static final RegistryObject<Item> GIANT_EGG = ITEMS.register("elbaph_viking_spawn_egg", () -> new ReliableEgg87(GIANT, 0x856445, 0xADB5B8, new Item.Properties()));
    public static final RegistryObject<Item> NOBLE_EGG = ITEMS.register("celestial_dragon_spawn_egg", () -> new ReliableEgg87(NOBLE, 0xF3F2EE, 0x275E53, new Item.Properties()));

    /**
     * Must run during mod construction so both registers attach before registry events fire.
     */
    public static void initialize() { var bus = FMLJavaModLoadingContext.get().getModEventBus(); ENTITIES.register(bus); ITEMS.register(bus); }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Starts from BanditEntity's attributes and overrides SIZE with 5.0 plus four vanilla
        // attributes with 180, 12, 0.23 and 36; GiantResident78.equip later replaces the SIZE base
        // with its variant scale.
        event.put(GIANT.get(), BanditEntity.createAttributes().m_22268_(MinepieceModAttributes.SIZE.get(), 5.0)
                .m_22268_(Attributes.f_22276_, 180).m_22268_(Attributes.f_22281_, 12)
                .m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22277_, 36).m_22265_());
        // The celestial dragon reuses Charlos's attribute set unchanged.
        event.put(NOBLE.get(), CharlosEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void tab(BuildCreativeModeTabContentsEvent event) {
        // Matches on the tab key's namespace, so every tab in the "demoniclegends" namespace
        // receives all three items.
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) { event.accept(SPEAR); event.accept(GIANT_EGG); event.accept(NOBLE_EGG); }
    }
    private Content78() {}
}
