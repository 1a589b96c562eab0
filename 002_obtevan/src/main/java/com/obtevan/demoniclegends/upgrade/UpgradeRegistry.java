/*
 * Registers this code's entity types and items and, from the mod event bus, supplies their
 * attributes and creative-tab entries. Each native mob is made through nativeMob, which registers
 * the entity type, records it in NATIVES under its key and registers a matching spawn egg into
 * EGGS. The attribute handler later walks NATIVES and builds each mob's attributes from a base
 * chosen by key. KIRIN and ICE are registered directly, so neither gets a spawn egg, and only
 * KIRIN receives attributes here.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.culverin.OmenRegistry;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.thorns.AbilityFruitItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.minepiece.entity.DorryEntity;
import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.mcreator.minepiece.entity.OarsEntity;
import net.mcreator.minepiece.entity.PacifistaEntity;
import net.mcreator.minepiece.entity.SaboEntity;
import net.mcreator.minepiece.entity.ShamrockEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class UpgradeRegistry {
    /**
     * Declared before the mob fields because static fields initialise top to bottom and nativeMob
     * writes to both collections. Insertion order also fixes the order of the spawn eggs in the
     * creative tab.
     */
    public static final Map<String, RegistryObject<EntityType<Mob>>> NATIVES = new LinkedHashMap<>();
    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();

    /**
     * Width and height go to m_20699_ in nativeMob; the five Elder mobs share one factory and
     * differ only by key and size.
     */
    public static final RegistryObject<EntityType<Mob>> PETER = nativeMob("ju_peter",
            NativeHumans.Elder::new, 0.7f, 2f);
    public static final RegistryObject<EntityType<Mob>> MARS = nativeMob("marcus_mars",
            NativeHumans.Elder::new, 0.7f, 2f);
    public static final RegistryObject<EntityType<Mob>> WARCURY = nativeMob("warcury",
            NativeHumans.Elder::new, 0.8f, 2.3f);
    public static final RegistryObject<EntityType<Mob>> SATURN = nativeMob("saturn",
            NativeHumans.Elder::new, 0.7f, 2.2f);
    public static final RegistryObject<EntityType<Mob>> SOMMERS = nativeMob("sommers",
            NativeHumans.Elder::new, 0.7f, 2.2f);
    public static final RegistryObject<EntityType<Mob>> KILLINGHAM = nativeMob("killingham",
            NativeHumans.Killingham::new, 2.5f, 4.2f);
    public static final RegistryObject<EntityType<Mob>> DRAGON = nativeMob("dragon",
            NativeHumans.Dragon::new, 0.7f, 2f);
    public static final RegistryObject<EntityType<Mob>> GARLING = nativeMob("garling",
            NativeHumans.Garling::new, 0.7f, 2.4f);
    public static final RegistryObject<EntityType<Mob>> VEGAPUNK = nativeMob("vegapunk_steve",
            NativeHumans.Vegapunk::new, 0.7f, 2f);
    public static final RegistryObject<EntityType<Mob>> HARALD = nativeMob("harald",
            NativeHumans.Harald::new, HaraldScale.WIDTH, HaraldScale.HEIGHT);
    public static final RegistryObject<EntityType<Mob>> EMETH = nativeMob("iron_giant",
            NativeHumans.Emeth::new, 10f, 28f);
    /**
     * Registered outside nativeMob with MobCategory.MISC, so it is absent from NATIVES and EGGS
     * and gets attributes only from its own put in the attribute handler.
     */
    public static final RegistryObject<EntityType<KirinEntity>> KIRIN = DemonicLegends.ENTITIES.register(
            "kirin_form", () -> EntityType.Builder.m_20704_(KirinEntity::new, MobCategory.MISC)
                    .m_20699_(2.5f, 4.2f).m_20702_(24).m_20719_()
                    .m_20712_("demoniclegends:kirin_form"));
    /**
     * Also MISC and outside NATIVES; it adds m_20717_(1) to the builder and gets neither
     * attributes nor an egg from this class.
     */
    public static final RegistryObject<EntityType<IcePrison>> ICE = DemonicLegends.ENTITIES.register(
            "ragnir_ice_prison", () -> EntityType.Builder.m_20704_(IcePrison::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20702_(24).m_20717_(1).m_20719_()
                    .m_20712_("demoniclegends:ragnir_ice_prison"));

    public static final RegistryObject<Item> ITSUMADE = DemonicLegends.ITEMS.register("itsumade_devil_fruit",
            () -> new AbilityFruitItem(5));
    public static final RegistryObject<Item> FENGXI = DemonicLegends.ITEMS.register("fengxi_devil_fruit",
            () -> new AbilityFruitItem(6));
    public static final RegistryObject<Item> SANDWORM = DemonicLegends.ITEMS.register("sandworm_devil_fruit",
            () -> new AbilityFruitItem(7));
    /**
     * 1701 is the same style code the Choose handler in UpgradeNetwork checks for the Loki style;
     * neither token is added to the creative tab here.
     */
    public static final RegistryObject<Item> LOKI_STYLE = DemonicLegends.ITEMS.register("loki_skill_token",
            () -> new StyleToken(1701));
    public static final RegistryObject<Item> ROCKS_STYLE = DemonicLegends.ITEMS.register("rocks_outfit_token",
            () -> new StyleToken(618));

    /**
     * The egg supplier captures the registry object rather than a built entity type, and every egg
     * uses the same two colours.
     */
    private static RegistryObject<EntityType<Mob>> nativeMob(final String key, final EntityType.EntityFactory<Mob> factory,
                                                             final float width, final float height) {
        RegistryObject<EntityType<Mob>> object = DemonicLegends.ENTITIES.register(key,
                () -> EntityType.Builder.m_20704_(factory, MobCategory.MONSTER).m_20699_(width, height).m_20702_(24)
                        .m_20719_().m_20712_("demoniclegends:" + key));
        NATIVES.put(key, object);
        EGGS.add(DemonicLegends.ITEMS.register(key + "_spawn_egg",
                () -> new ForgeSpawnEggItem(object, 0x21192D, 0xCABDCE, new Item.Properties())));
        return object;
    }

    public static void initialize() {
        PossessionFormsRegistry.initialize();
        StandaloneEffects.initialize();
        OmenRegistry.initialize();
        ElbaphRegistry.initialize();
    }

    /**
     * Picks a base builder by key: dragon, garling, vegapunk_steve, harald and iron_giant map to
     * their own entity classes. Every other key, including the Elder mobs and killingham, falls to
     * the default.
     */
    public static AttributeSupplier.Builder attributes(final String key) {
        return switch (key) {
            case "dragon" -> SaboEntity.createAttributes();
            case "garling" -> ShamrockEntity.createAttributes();
            case "vegapunk_steve" -> PacifistaEntity.createAttributes();
            case "harald" -> DorryEntity.createAttributes();
            case "iron_giant" -> OarsEntity.createAttributes();
            default -> EthanbaronVNusjuroEntity.createAttributes();
        };
    }

    @SubscribeEvent
    public static void attributes(final EntityAttributeCreationEvent event) {
        // Each native takes its base and then overrides it. f_22276_ becomes 300 for killingham
        // and sommers, 1200 for iron_giant and 999 for the rest, while f_22279_ is 0.36 and
        // f_22277_ is 128 for all. So saturn gets the default base with 999, and iron_giant gets
        // the OarsEntity base with 1200.
        NATIVES.forEach((key, object) -> event.put(object.get(), attributes(key)
                .m_22268_(Attributes.f_22276_, key.equals("killingham") || key.equals("sommers") ? 300d
                        : key.equals("iron_giant") ? 1200d : 999d)
                .m_22268_(Attributes.f_22279_, 0.36d)
                .m_22268_(Attributes.f_22277_, 128d).m_22265_()));
        // KIRIN reuses the killingham lookup, which is the default base, with f_22276_ 100 and
        // f_22279_ 0.5; its f_22277_ stays as the base sets it.
        event.put(KIRIN.get(), attributes("killingham").m_22268_(Attributes.f_22276_, 100d)
                .m_22268_(Attributes.f_22279_, 0.5d).m_22265_());
    }

    @SubscribeEvent
    public static void creative(final BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab is filled: all spawn eggs in registration order, then the three
        // fruit items.
        if (event.getTab() == DemonicLegends.TAB.get()) {
            EGGS.forEach(event::accept);
            event.accept(ITSUMADE);
            event.accept(FENGXI);
            event.accept(SANDWORM);
        }
    }
}
