/*
 * Registers the mod's native mobs, the Kirin and ice-prison entities, three fruit items and two
 * style tokens through DemonicLegends' deferred registers. nativeMob registers each mob, records
 * it in NATIVES and adds a matching spawn egg to EGGS. The attribute event then walks NATIVES to
 * give every native mob borrowed base attributes with its own health, speed and follow range. The
 * creative-tab event lists the eggs and fruits. NATIVES and EGGS are declared above the mob fields
 * because static initializers run top to bottom, and nativeMob needs both collections to exist.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.culverin.OmenRegistry;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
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

/** Registers the native mobs with their spawn eggs, the fruit items and the style tokens. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class UpgradeRegistry {
    /**
     * Insertion-ordered map from registry id to type; its keys feed the per-id attribute choices
     * below.
     */
    public static final Map<String, RegistryObject<EntityType<Mob>>> NATIVES = new LinkedHashMap<>();
    /**
     * Eggs are appended in the same order as NATIVES, which is the order they appear in the
     * creative tab.
     */
    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static RegistryObject<EntityType<Mob>> nativeMob(String id, EntityType.EntityFactory<Mob> factory, float width, float height) {
        // Every native mob is a MONSTER with the given hitbox size, a tracking range of 24 and an
        // id prefixed "demoniclegends:"; the cast is needed because the builder's type is inferred
        // from the factory.
        RegistryObject<EntityType<Mob>> type = DemonicLegends.ENTITIES.register(id, () -> (EntityType<Mob>) EntityType.Builder.m_20704_(factory, MobCategory.MONSTER).m_20699_(width, height).m_20702_(24).m_20719_().m_20712_("demoniclegends:" + id));
        NATIVES.put(id, type);
        // All spawn eggs share the same two colours and take the type through its RegistryObject.
        EGGS.add(DemonicLegends.ITEMS.register(id + "_spawn_egg", () -> new ForgeSpawnEggItem(type, 0x21192D, 0xCABDCE, new Item.Properties())));
        return type;
    }

    public static final RegistryObject<EntityType<Mob>> PETER = nativeMob("ju_peter", NativeHumans.Elder::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<Mob>> MARS = nativeMob("marcus_mars", NativeHumans.Elder::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<Mob>> WARCURY = nativeMob("warcury", NativeHumans.Elder::new, 0.8F, 2.3F);
    public static final RegistryObject<EntityType<Mob>> SATURN = nativeMob("saturn", NativeHumans.Elder::new, 0.7F, 2.2F);
    public static final RegistryObject<EntityType<Mob>> SOMMERS = nativeMob("sommers", NativeHumans.Elder::new, 0.7F, 2.2F);
    public static final RegistryObject<EntityType<Mob>> KILLINGHAM = nativeMob("killingham", NativeHumans.Killingham::new, 2.5F, 4.2F);
    public static final RegistryObject<EntityType<Mob>> DRAGON = nativeMob("dragon", NativeHumans.Dragon::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<Mob>> GARLING = nativeMob("garling", NativeHumans.Garling::new, 0.7F, 2.4F);
    public static final RegistryObject<EntityType<Mob>> VEGAPUNK = nativeMob("vegapunk_steve", NativeHumans.Vegapunk::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<Mob>> HARALD = nativeMob("harald", NativeHumans.Harald::new, 9.0F, 22.0F);
    public static final RegistryObject<EntityType<Mob>> EMETH = nativeMob("iron_giant", NativeHumans.Emeth::new, 10.0F, 28.0F);
    /**
     * Kirin is registered directly rather than through nativeMob, so it has no egg and is absent
     * from NATIVES; its attributes are added separately.
     */
    public static final RegistryObject<EntityType<KirinEntity>> KIRIN = DemonicLegends.ENTITIES.register("kirin_form", () -> EntityType.Builder.<KirinEntity>m_20704_(KirinEntity::new, MobCategory.MISC).m_20699_(2.5F, 4.2F).m_20702_(24).m_20719_().m_20712_("demoniclegends:kirin_form"));
    @SuppressWarnings("unchecked")
    public static final RegistryObject<EntityType<IcePrison>> ICE = DemonicLegends.ENTITIES.register("ragnir_ice_prison", () -> (EntityType<IcePrison>) EntityType.Builder.m_20704_(IcePrison::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(24).m_20717_(1).m_20719_().m_20712_("demoniclegends:ragnir_ice_prison"));

    /**
     * The integer given to each AbilityFruitItem distinguishes the three fruits.
     */
    public static final RegistryObject<Item> ITSUMADE = DemonicLegends.ITEMS.register("itsumade_devil_fruit", () -> new AbilityFruitItem(5));
    public static final RegistryObject<Item> FENGXI = DemonicLegends.ITEMS.register("fengxi_devil_fruit", () -> new AbilityFruitItem(6));
    public static final RegistryObject<Item> SANDWORM = DemonicLegends.ITEMS.register("sandworm_devil_fruit", () -> new AbilityFruitItem(7));
    public static final RegistryObject<Item> LOKI_STYLE = DemonicLegends.ITEMS.register("loki_skill_token", () -> new StyleToken(1701));
    public static final RegistryObject<Item> ROCKS_STYLE = DemonicLegends.ITEMS.register("rocks_outfit_token", () -> new StyleToken(618));

    /**
     * Delegates to the effect, culverin and Elbaph registries so one call prepares them all.
     */
    public static void initialize() { StandaloneEffects.initialize(); OmenRegistry.initialize(); ElbaphRegistry.initialize(); }

    /**
     * Borrows an existing entity's attribute builder by id; any id not listed, for example
     * ju_peter, saturn or killingham, falls to the default builder.
     */
    public static AttributeSupplier.Builder attributes(String id) {
        return switch (id) { case "dragon" -> SaboEntity.createAttributes(); case "garling" -> ShamrockEntity.createAttributes(); case "vegapunk_steve" -> PacifistaEntity.createAttributes(); case "harald" -> DorryEntity.createAttributes(); case "iron_giant" -> OarsEntity.createAttributes(); default -> EthanbaronVNusjuroEntity.createAttributes(); };
    }

    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent event) {
        // Base health is 300 for killingham and sommers, 500 for garling, 1200 for iron_giant and
        // 999 for the rest, passed through FruitRuntime1952.health with the id. For example harald
        // uses DorryEntity's builder with health(999.0, "harald"). Every native also gets speed
        // 0.36 and follow range 128.
        NATIVES.forEach((id, type) -> event.put(type.get(), attributes(id).m_22268_(Attributes.f_22276_, FruitRuntime1952.health((id.equals("killingham") || id.equals("sommers")) ? 300.0 : (id.equals("garling") ? 500.0 : (id.equals("iron_giant") ? 1200.0 : 999.0)), id)).m_22268_(Attributes.f_22279_, 0.36).m_22268_(Attributes.f_22277_, 128.0).m_22265_()));
        // Kirin reuses killingham's default builder but takes a flat 100 health that is not passed
        // through FruitRuntime1952.health, and a faster speed of 0.50.
        event.put(KIRIN.get(), attributes("killingham").m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.50).m_22265_());
    }

    @SubscribeEvent public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives entries. The spawn eggs come first, then the three
        // fruits; the style tokens are not added here.
        if (event.getTab() == DemonicLegends.TAB.get()) { EGGS.forEach(event::accept); event.accept(ITSUMADE); event.accept(FENGXI); event.accept(SANDWORM); }
    }
}
