/*
 * Registers ten mob types and one spawn egg item per type with the mod's ENTITIES and ITEMS
 * registers, then handles two mod-bus events: one gives all ten types the same attribute set, and
 * one adds all ten eggs to the mod's own creative tab. Each index n ties together a field
 * ENTITY_n, a factory makeN, a builder method typeN, a field EGG_n and an egg method eggN. The
 * typeN and eggN suppliers are handed over as method references, so they are not run while the
 * fields are assigned. The entity classes call into RocksStatus1959 for equipment, base values and
 * per-tick behaviour.
 */
package com.obtevan.demoniclegends.rocks1959;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribing on the MOD bus is what delivers EntityAttributeCreationEvent and
 * BuildCreativeModeTabContentsEvent to the two static handlers at the bottom of the class.
 */
@Mod.EventBusSubscriber(
        modid = "demoniclegends",
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class RocksRegistry1959 {

    /**
     * Registry ids follow one pattern: the egg id is the entity id plus _spawn_egg, and the string
     * given to m_20712_ in each typeN repeats the entity id with the demoniclegends: prefix, so
     * renaming a mob means changing all three strings.
     */
    public static final RegistryObject ENTITY_0 = DemonicLegends.ENTITIES
            .register("captain_john", RocksRegistry1959::type0);
    /**
     * egg0 is passed as a method reference, so it is not called here; the register calls it later,
     * and only then is ENTITY_0 read.
     */
    public static final RegistryObject EGG_0 = DemonicLegends.ITEMS
            .register("captain_john_spawn_egg", RocksRegistry1959::egg0);

    public static final RegistryObject ENTITY_1 = DemonicLegends.ENTITIES
            .register("miss_buckingham_stussy", RocksRegistry1959::type1);
    public static final RegistryObject EGG_1 = DemonicLegends.ITEMS
            .register("miss_buckingham_stussy_spawn_egg", RocksRegistry1959::egg1);

    public static final RegistryObject ENTITY_2 = DemonicLegends.ENTITIES
            .register("gloriosa", RocksRegistry1959::type2);
    public static final RegistryObject EGG_2 = DemonicLegends.ITEMS
            .register("gloriosa_spawn_egg", RocksRegistry1959::egg2);

    public static final RegistryObject ENTITY_3 = DemonicLegends.ENTITIES
            .register("marlon", RocksRegistry1959::type3);
    public static final RegistryObject EGG_3 = DemonicLegends.ITEMS
            .register("marlon_spawn_egg", RocksRegistry1959::egg3);

    public static final RegistryObject ENTITY_4 = DemonicLegends.ENTITIES
            .register("ochaku", RocksRegistry1959::type4);
    public static final RegistryObject EGG_4 = DemonicLegends.ITEMS
            .register("ochaku_spawn_egg", RocksRegistry1959::egg4);

    public static final RegistryObject ENTITY_5 = DemonicLegends.ENTITIES
            .register("barbel", RocksRegistry1959::type5);
    public static final RegistryObject EGG_5 = DemonicLegends.ITEMS
            .register("barbel_spawn_egg", RocksRegistry1959::egg5);

    public static final RegistryObject ENTITY_6 = DemonicLegends.ENTITIES
            .register("streusen", RocksRegistry1959::type6);
    public static final RegistryObject EGG_6 = DemonicLegends.ITEMS
            .register("streusen_spawn_egg", RocksRegistry1959::egg6);

    public static final RegistryObject ENTITY_7 = DemonicLegends.ENTITIES
            .register("silver_axe_kyo", RocksRegistry1959::type7);
    public static final RegistryObject EGG_7 = DemonicLegends.ITEMS
            .register("silver_axe_kyo_spawn_egg", RocksRegistry1959::egg7);

    public static final RegistryObject ENTITY_8 = DemonicLegends.ENTITIES
            .register("gill_baster", RocksRegistry1959::type8);
    public static final RegistryObject EGG_8 = DemonicLegends.ITEMS
            .register("gill_baster_spawn_egg", RocksRegistry1959::egg8);

    public static final RegistryObject ENTITY_9 = DemonicLegends.ENTITIES
            .register("ganzui", RocksRegistry1959::type9);
    public static final RegistryObject EGG_9 = DemonicLegends.ITEMS
            .register("ganzui_spawn_egg", RocksRegistry1959::egg9);

    /**
     * Calling this empty method initializes the class, and that runs every register call in the
     * static field initializers above.
     */
    public static void initialize() {
    }

    /**
     * The (type, level) signature lets RocksRegistry1959::make0 act as the builder's entity
     * factory; each makeN differs only in the class it constructs.
     */
    public static CaptainJohnEntity make0(EntityType type, Level level) {
        return new CaptainJohnEntity(type, level);
    }

    /**
     * Every type uses MobCategory.MONSTER, a tracking range of 64 and an update interval of 3.
     * Only the float pair given to m_20699_ changes: indexes 5, 6, 7 and 9 use their own pair, and
     * all the others use 0.6F, 2.0F.
     */
    public static EntityType type0() {
        return EntityType.Builder.<CaptainJohnEntity>m_20704_(RocksRegistry1959::make0, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:captain_john");
    }

    /**
     * Passes the RegistryObject ENTITY_0 itself rather than its resolved EntityType, together with
     * two int values and a new Item.Properties; every eggN has this shape, each with its own pair
     * of ints.
     */
    public static Item egg0() {
        return new ReliableEgg87(ENTITY_0, 2499628, 12035279, new Item.Properties());
    }

    public static BuckinghamStussyEntity make1(EntityType type, Level level) {
        return new BuckinghamStussyEntity(type, level);
    }

    public static EntityType type1() {
        return EntityType.Builder.<BuckinghamStussyEntity>m_20704_(RocksRegistry1959::make1, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:miss_buckingham_stussy");
    }

    public static Item egg1() {
        return new ReliableEgg87(ENTITY_1, 15329005, 11942758, new Item.Properties());
    }

    public static GloriosaEntity make2(EntityType type, Level level) {
        return new GloriosaEntity(type, level);
    }

    public static EntityType type2() {
        return EntityType.Builder.<GloriosaEntity>m_20704_(RocksRegistry1959::make2, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:gloriosa");
    }

    public static Item egg2() {
        return new ReliableEgg87(ENTITY_2, 2382748, 14516599, new Item.Properties());
    }

    public static MarlonEntity make3(EntityType type, Level level) {
        return new MarlonEntity(type, level);
    }

    public static EntityType type3() {
        return EntityType.Builder.<MarlonEntity>m_20704_(RocksRegistry1959::make3, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:marlon");
    }

    public static Item egg3() {
        return new ReliableEgg87(ENTITY_3, 7759191, 5277813, new Item.Properties());
    }

    public static OchakuEntity make4(EntityType type, Level level) {
        return new OchakuEntity(type, level);
    }

    public static EntityType type4() {
        return EntityType.Builder.<OchakuEntity>m_20704_(RocksRegistry1959::make4, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:ochaku");
    }

    public static Item egg4() {
        return new ReliableEgg87(ENTITY_4, 14992674, 8165201, new Item.Properties());
    }

    public static BarbelEntity make5(EntityType type, Level level) {
        return new BarbelEntity(type, level);
    }

    public static EntityType type5() {
        return EntityType.Builder.<BarbelEntity>m_20704_(RocksRegistry1959::make5, MobCategory.MONSTER)
                .m_20699_(1.96F, 3.2375F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:barbel");
    }

    public static Item egg5() {
        return new ReliableEgg87(ENTITY_5, 14185815, 14269256, new Item.Properties());
    }

    public static StreusenEntity make6(EntityType type, Level level) {
        return new StreusenEntity(type, level);
    }

    public static EntityType type6() {
        // 0.4F, 1.3333334F is the same pair StreusenEntity.m_6972_ builds its EntityDimensions
        // from; changing only one of them puts the type and the entity out of step.
        return EntityType.Builder.<StreusenEntity>m_20704_(RocksRegistry1959::make6, MobCategory.MONSTER)
                .m_20699_(0.4F, 1.3333334F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:streusen");
    }

    public static Item egg6() {
        return new ReliableEgg87(ENTITY_6, 2636649, 15458720, new Item.Properties());
    }

    public static SilverAxeKyoEntity make7(EntityType type, Level level) {
        return new SilverAxeKyoEntity(type, level);
    }

    public static EntityType type7() {
        // 1.2F, 4.0F is the same pair SilverAxeKyoEntity.m_6972_ builds its EntityDimensions from;
        // changing only one of them puts the type and the entity out of step.
        return EntityType.Builder.<SilverAxeKyoEntity>m_20704_(RocksRegistry1959::make7, MobCategory.MONSTER)
                .m_20699_(1.2F, 4.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:silver_axe_kyo");
    }

    public static Item egg7() {
        return new ReliableEgg87(ENTITY_7, 7837604, 2368299, new Item.Properties());
    }

    public static GillBasterEntity make8(EntityType type, Level level) {
        return new GillBasterEntity(type, level);
    }

    public static EntityType type8() {
        return EntityType.Builder.<GillBasterEntity>m_20704_(RocksRegistry1959::make8, MobCategory.MONSTER)
                .m_20699_(0.6F, 2.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:gill_baster");
    }

    public static Item egg8() {
        return new ReliableEgg87(ENTITY_8, 8482165, 13359581, new Item.Properties());
    }

    public static GanzuiEntity make9(EntityType type, Level level) {
        return new GanzuiEntity(type, level);
    }

    public static EntityType type9() {
        return EntityType.Builder.<GanzuiEntity>m_20704_(RocksRegistry1959::make9, MobCategory.MONSTER)
                .m_20699_(1.8F, 6.0F)
                .setTrackingRange(64)
                .setUpdateInterval(3)
                .m_20712_("demoniclegends:ganzui");
    }

    public static Item egg9() {
        return new ReliableEgg87(ENTITY_9, 14269024, 6695740, new Item.Properties());
    }

    /**
     * Builds the shared attribute set. It starts from BoaHancockEntity.createAttributes() and
     * passes every attribute in MinepieceModAttributes.REGISTRY to m_22266_. The two m_22268_
     * calls come after that loop, so their values are the last ones written for f_22276_ and SIZE.
     */
    public static AttributeSupplier.Builder castAttributes() {
        AttributeSupplier.Builder builder = BoaHancockEntity.createAttributes();

        for (RegistryObject<Attribute> attribute : MinepieceModAttributes.REGISTRY.getEntries()) {
            builder.m_22266_(attribute.get());
        }

        // 400.0 and 1.0 are the same base values that RocksStatus1959.spawned writes onto the
        // f_22276_ and SIZE attribute instances of a spawning mob.
        return builder
                .m_22268_(Attributes.f_22276_, 400.0D)
                .m_22268_(MinepieceModAttributes.SIZE.get(), 1.0D);
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Each of the ten types gets its own castAttributes() call and its own m_22265_ result.
        // Adding an index means adding a line here as well as its fields and methods; without that
        // line, this handler gives the new type no entry.
        event.put((EntityType) ENTITY_0.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_1.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_2.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_3.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_4.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_5.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_6.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_7.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_8.get(), castAttributes().m_22265_());
        event.put((EntityType) ENTITY_9.get(), castAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // This handler runs for every tab that is being built. Comparing with == against
        // DemonicLegends.TAB.get() limits the eggs to that one tab and leaves every other tab
        // unchanged.
        if (event.getTab() == DemonicLegends.TAB.get()) {
            // Each EGG_n is handed over as a RegistryObject and is not resolved here.
            event.accept(EGG_0);
            event.accept(EGG_1);
            event.accept(EGG_2);
            event.accept(EGG_3);
            event.accept(EGG_4);
            event.accept(EGG_5);
            event.accept(EGG_6);
            event.accept(EGG_7);
            event.accept(EGG_8);
            event.accept(EGG_9);
        }
    }
}
