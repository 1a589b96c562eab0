/*
 * Declares extra entity types and items through the DemonicLegends deferred registers and wires
 * them up on the mod event bus. Static fields register in declaration order when the class
 * initialises. nativeMob records each humanoid in NATIVES and creates a matching spawn egg in
 * EGGS. The attribute-creation handler walks NATIVES to give each type a base attribute builder
 * plus health, speed and follow-range values. The creative-tab handler lists the eggs and three
 * fruit items, and initialize forwards to six other registries.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuRegistry19518;
import com.obtevan.demoniclegends.culverin.OmenRegistry;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.rocks1959.RocksRegistry1959;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.thorns.AbilityFruitItem;
import com.obtevan.demoniclegends.update1958.CastRegistry1958;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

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
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class UpgradeRegistry {
    /**
     * Insertion-ordered, so attribute setup follows registration order. NATIVES and EGGS must stay
     * declared above the mob fields, because static fields initialise top to bottom and nativeMob
     * writes into both.
     */
    public static final Map<String, RegistryObject<EntityType<Mob>>> NATIVES = new LinkedHashMap<>();
    /**
     * Spawn eggs kept in the same order as NATIVES; the creative tab lists them in this order.
     */
    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();
    public static final RegistryObject<EntityType<Mob>> PETER = nativeMob("ju_peter", NativeHumans.Elder::new, 0.7F, 2);
    public static final RegistryObject<EntityType<Mob>> MARS = nativeMob("marcus_mars", NativeHumans.Elder::new, 0.7F, 2);
    public static final RegistryObject<EntityType<Mob>> WARCURY = nativeMob("warcury", NativeHumans.Elder::new, 0.8F, 2.3F);
    public static final RegistryObject<EntityType<Mob>> SATURN = nativeMob("saturn", NativeHumans.Elder::new, 0.7F, 2.2F);
    public static final RegistryObject<EntityType<Mob>> SOMMERS = nativeMob("sommers", NativeHumans.Elder::new, 0.7F, 2.2F);
    public static final RegistryObject<EntityType<Mob>> KILLINGHAM = nativeMob("killingham", NativeHumans.Killingham::new, 2.5F, 4.2F);
    public static final RegistryObject<EntityType<Mob>> DRAGON = nativeMob("dragon", NativeHumans.Dragon::new, 0.7F, 2);
    public static final RegistryObject<EntityType<Mob>> GARLING = nativeMob("garling", NativeHumans.Garling::new, 0.7F, 2.4F);
    public static final RegistryObject<EntityType<Mob>> VEGAPUNK = nativeMob("vegapunk_steve", NativeHumans.Vegapunk::new, 0.7F, 2);
    /**
     * Sizes are width then height; HARALD and EMETH are far larger than the usual 0.7 by 2
     * humanoids.
     */
    public static final RegistryObject<EntityType<Mob>> HARALD = nativeMob("harald", NativeHumans.Harald::new, 9, 22);
    public static final RegistryObject<EntityType<Mob>> EMETH = nativeMob("iron_giant", NativeHumans.Emeth::new, 10, 28);
    /**
     * KIRIN and ICE are MISC entities registered directly, so they get no NATIVES entry and no
     * egg; KIRIN is given its attributes separately below.
     */
    public static final RegistryObject<EntityType<KirinEntity>> KIRIN = DemonicLegends.ENTITIES.register("kirin_form",
            () -> EntityType.Builder.<KirinEntity>m_20704_(KirinEntity::new, MobCategory.MISC).m_20699_(2.5F, 4.2F)
                    .m_20702_(24).m_20719_().m_20712_("demoniclegends:kirin_form"));
    public static final RegistryObject<EntityType<IcePrison>> ICE = DemonicLegends.ENTITIES.register("ragnir_ice_prison",
            () -> EntityType.Builder.<IcePrison>m_20704_(IcePrison::new, MobCategory.MISC).m_20699_(.1F, .1F)
                    .m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:ragnir_ice_prison"));
    /**
     * The int passed to AbilityFruitItem or StyleToken tells the items apart; 1701 matches the
     * Loki style code that UpgradeNetwork handles.
     */
    public static final RegistryObject<Item> ITSUMADE = DemonicLegends.ITEMS.register("itsumade_devil_fruit",
            () -> new AbilityFruitItem(5));
    public static final RegistryObject<Item> FENGXI = DemonicLegends.ITEMS.register("fengxi_devil_fruit",
            () -> new AbilityFruitItem(6));
    public static final RegistryObject<Item> SANDWORM = DemonicLegends.ITEMS.register("sandworm_devil_fruit",
            () -> new AbilityFruitItem(7));
    public static final RegistryObject<Item> LOKI_STYLE = DemonicLegends.ITEMS.register("loki_skill_token",
            () -> new StyleToken(1701));
    public static final RegistryObject<Item> ROCKS_STYLE = DemonicLegends.ITEMS.register("rocks_outfit_token",
            () -> new StyleToken(618));

    /** Registers a hostile humanoid together with its spawn egg. */
    private static RegistryObject<EntityType<Mob>> nativeMob(String id, EntityType.EntityFactory<Mob> factory,
                                                             float width, float height) {
        // The type id gets the mod namespace prepended, so "harald" builds as
        // "demoniclegends:harald"; the builder runs only when the register resolves the supplier.
        RegistryObject<EntityType<Mob>> type = DemonicLegends.ENTITIES.register(id,
                () -> EntityType.Builder.<Mob>m_20704_(factory, MobCategory.MONSTER).m_20699_(width, height)
                        .m_20702_(24).m_20719_().m_20712_("demoniclegends:" + id));
        NATIVES.put(id, type);
        // Egg ids append _spawn_egg to the mob id, e.g. warcury_spawn_egg, and every egg gets the
        // same two hex values.
        EGGS.add(DemonicLegends.ITEMS.register(id + "_spawn_egg", () -> new ReliableEgg87(type,
                0x21192D, 0xCABDCE, new Item.Properties())));
        return type;
    }

    /**
     * Only calls the six listed registries in this order and does no registration of its own.
     */
    public static void initialize() {
        CthulhuRegistry19518.initialize();
        RocksRegistry1959.initialize();
        CastRegistry1958.initialize();
        StandaloneEffects.initialize();
        OmenRegistry.initialize();
        ElbaphRegistry.initialize();
    }

    public static AttributeSupplier.Builder attributes(String id) {
        // Unlisted ids, including every Elder as well as killingham, fall back to
        // EthanbaronVNusjuroEntity's builder.
        return switch (id) {
            case "dragon" -> SaboEntity.createAttributes();
            case "garling" -> ShamrockEntity.createAttributes();
            case "vegapunk_steve" -> PacifistaEntity.createAttributes();
            case "harald" -> DorryEntity.createAttributes();
            case "iron_giant" -> OarsEntity.createAttributes();
            default -> EthanbaronVNusjuroEntity.createAttributes();
        };
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Health goes through FruitRuntime1952.health with a base of 300 for killingham and
        // sommers, 500 for garling, 1200 for iron_giant and 999 for the rest. Speed is then set to
        // 0.36 and follow range to 128.
        NATIVES.forEach((id, type) -> event.put(type.get(), attributes(id)
                .m_22268_(Attributes.f_22276_, FruitRuntime1952.health(id.equals("killingham") || id.equals("sommers") ? 300 : id.equals("garling") ? 500 : id.equals("iron_giant") ? 1200 : 999, id))
                .m_22268_(Attributes.f_22279_, 0.36D).m_22268_(Attributes.f_22277_, 128D).m_22265_()));
        // KIRIN reuses the fallback builder with 100 health and 0.5 speed, and its health is not
        // passed through FruitRuntime1952.
        event.put(KIRIN.get(), attributes("killingham").m_22268_(Attributes.f_22276_, 100D)
                .m_22268_(Attributes.f_22279_, 0.5D).m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Other tabs get nothing; in the mod tab the eggs come first, then the three fruit items.
        if (event.getTab() != DemonicLegends.TAB.get()) return;
        EGGS.forEach(egg -> event.accept(egg));
        event.accept(ITSUMADE);
        event.accept(FENGXI);
        event.accept(SANDWORM);
    }
}
