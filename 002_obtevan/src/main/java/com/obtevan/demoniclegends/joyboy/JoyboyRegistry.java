/*
 * Registers the Joyboy content with Forge's deferred registries. That content is two ranged
 * attributes, one harmful mob effect, three simple particle types, four entity types and a spawn
 * egg; the entity types and the egg go on the DemonicLegends entity and item registers.
 * initialize() must run during mod construction so the attribute, effect and particle registers
 * are attached to the mod event bus. The MOD-bus handlers here later call get() on those objects
 * and depend on that. attributes() builds attribute sets for three of the entity types, and
 * creative() places the spawn egg in the mod's own tab.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.gear4.Gear4Registry;
import com.obtevan.demoniclegends.gear5.entity.BajrangGunEntity;
import com.obtevan.demoniclegends.gear5.entity.EntityArmPeakEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity types, effects, particles and attributes for Joyboy. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JoyboyRegistry {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(
            ForgeRegistries.ATTRIBUTES, "demoniclegends");
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "demoniclegends");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "demoniclegends");
    /**
     * RangedAttribute gives this a default of 0, clamped to the range 0 through 5.
     */
    public static final RegistryObject<Attribute> FORM = ATTRIBUTES.register("joyboy_form", () ->
            new RangedAttribute("attribute.demoniclegends.joyboy_form", 0, 0, 5).m_22084_(true));
    /**
     * Default 1, bounded to 0.1 through 128. Each attribute set below overrides it: 2 for Joyboy,
     * and 1 for the Bajrang gun and the arm peak.
     */
    public static final RegistryObject<Attribute> SIZE = ATTRIBUTES.register("gear5_size", () ->
            new RangedAttribute("attribute.demoniclegends.gear5_size", 1, .1, 128).m_22084_(true));
    /**
     * The empty anonymous subclass is needed because MobEffect's constructor is protected. The
     * field name differs from the registry id gear5_exhaustion, and lookups by id use that id.
     */
    public static final RegistryObject<MobEffect> HUNGER = EFFECTS.register("gear5_exhaustion", () ->
            new MobEffect(MobEffectCategory.HARMFUL, 0xD9D3C5) {});
    public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_RED =
            PARTICLES.register("gear5_flame_red",() -> new SimpleParticleType(false) {
            });
    public static final RegistryObject<SimpleParticleType> PARTICLE_SMOKE =
            PARTICLES.register("gear5_smoke",() -> new SimpleParticleType(false) {
            });
  public static final RegistryObject<SimpleParticleType> PARTICLE_LIGHTNING_BLUE =
    PARTICLES.register("gear5_lightning_blue", () -> new SimpleParticleType(false) {
    });

    public static final RegistryObject<EntityType<JoyboyEntity>> JOYBOY = DemonicLegends.ENTITIES.register("joyboy", () ->
            EntityType.Builder.<JoyboyEntity>m_20704_(JoyboyEntity::new,
                            MobCategory.CREATURE)
                    .m_20699_(1.2f, 3.6f)
                    .m_20702_(32).m_20717_(2).m_20719_()
                    .m_20712_("demoniclegends:joyboy"));
    /**
     * The RegistryObject itself is passed rather than JOYBOY.get(), so the entity type is resolved
     * lazily after registration instead of when the item is built.
     */
    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("joyboy_spawn_egg", () ->
            new ForgeSpawnEggItem(JOYBOY, 0x312327, 0xe9d29a, new Item.Properties()));
    public static final RegistryObject<EntityType<BajrangGunEntity>> BAJRANG_GUN = DemonicLegends.ENTITIES.register("joyboy_bajrang_gun", () ->
            EntityType.Builder.<BajrangGunEntity>m_20704_(BajrangGunEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20702_(64)
                    .m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_bajrang_gun"));
    public static final RegistryObject<EntityType<EntityArmPeakEntity>> ENTITY_ARM_PEAK = DemonicLegends.ENTITIES.register("joyboy_arm_peak", () ->
            EntityType.Builder.<EntityArmPeakEntity>m_20704_(EntityArmPeakEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f).m_20702_(64).m_20717_(1)
                    .m_20719_().m_20712_("demoniclegends:joyboy_arm_peak"));
    public static final RegistryObject<EntityType<BarrageFistEntity>> BARRAGE_FIST = DemonicLegends.ENTITIES.register("joyboy_barrage_fist", () ->
            EntityType.Builder.<BarrageFistEntity>m_20704_(BarrageFistEntity::new, MobCategory.MISC)
                    .m_20699_(4.0f, 4.0f).m_20702_(128)
                    .m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_barrage_fist"));

    /**
     * Registers Gear4's content first, then attaches the three registers declared here to the mod
     * bus. FMLJavaModLoadingContext.get() is only usable while the mod is being constructed.
     * Without these calls, FORM, SIZE, HUNGER and the particles stay unregistered and their get()
     * throws.
     */
    public static void initialize() {
        Gear4Registry.initialize();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ATTRIBUTES.register(modBus);
        EFFECTS.register(modBus);
        PARTICLES.register(modBus);
    }

    /**
     * FORM and SIZE are added here because any attribute an entity reads must be present in its
     * supplier. Joyboy starts from the LuffyWanoCountryEntity set and overrides three values.
     * BARRAGE_FIST gets no entry from this method.
     */
    @SubscribeEvent
    public static void attributes(final EntityAttributeCreationEvent event) {
        event.put(JOYBOY.get(), LuffyWanoCountryEntity.createAttributes()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(FORM.get(), 0.0)
                .m_22268_(SIZE.get(), 2.0).m_22265_());
        event.put(BAJRANG_GUN.get(), BajrangGunEntity.createAttributes()
                .m_22268_(SIZE.get(), 1.0).m_22265_());
        event.put(ENTITY_ARM_PEAK.get(), EntityArmPeakEntity.createAttributes()
                .m_22268_(SIZE.get(), 1.0).m_22265_());
    }

    /**
     * Called once for each creative tab being built. Only the DemonicLegends tab receives the
     * spawn egg, and every other tab is left unchanged.
     */
    @SubscribeEvent
    public static void creative(final BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() == DemonicLegends.TAB.get()) {
            event.accept(EGG);
        }
    }
}
