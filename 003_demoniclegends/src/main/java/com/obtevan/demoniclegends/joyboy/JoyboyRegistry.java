/*
 * Declares Joyboy's registry entries. Attributes, effects and particles go into this class's own
 * deferred registers, while the entity types and spawn egg go into registers held by
 * DemonicLegends. initialize attaches Gear4Registry and the class's own registers to the mod event
 * bus. The two subscribed handlers then run on that bus to give each living entity type its
 * attribute set and to add the egg to the mod's creative tab. FORM and SIZE are resolved only
 * inside the attribute handler, after registration has filled them.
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

/** Registers Joyboy's attributes, effects, particles, entities and spawn egg. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JoyboyRegistry {
	/**
	 * Both registers use the demoniclegends namespace, the same as the modid on the annotation.
	 */
	public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(
			ForgeRegistries.ATTRIBUTES, "demoniclegends");
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
			ForgeRegistries.MOB_EFFECTS, "demoniclegends");

	/** Current form: 0 for none, 1 to 5 for the gear. */
	public static final RegistryObject<Attribute> FORM = ATTRIBUTES.register("joyboy_form",
			() -> new RangedAttribute("attribute.demoniclegends.joyboy_form", 0.0D, 0.0D, 5.0D).m_22084_(true));
	/**
	 * syncForm in JoyboyEntity removes this effect while Gear 5 is active.
	 */
	public static final RegistryObject<MobEffect> HUNGER =
			EFFECTS.register("gear5_exhaustion", () -> new MobEffect(
					MobEffectCategory.HARMFUL, 0xD9D3C5) {});
	/**
	 * The default of 1 lies within 0.1 to 128. Joyboy's attribute set raises its base to 2.
	 */
	public static final RegistryObject<Attribute> SIZE = ATTRIBUTES.register("gear5_size",
			() -> new RangedAttribute("attribute.demoniclegends.gear5_size", 1.0D, 0.1D, 128.0D).m_22084_(true));
	/**
	 * The upper bound is 2^53 - 1, the largest integer a double holds exactly, so any whole value
	 * stored here converts without loss.
	 */
	public static final RegistryObject<Attribute> SLAM_START = ATTRIBUTES.register("giant_slam_start",
			() -> new RangedAttribute("attribute.demoniclegends.giant_slam_start", 0.0D, 0.0D, 9_007_199_254_740_991.0D).m_22084_(true));
	/**
	 * The default of -1 is also the minimum, so the unset value sits at the bottom of the range.
	 */
	public static final RegistryObject<Attribute> SLAM_TARGET = ATTRIBUTES.register("giant_slam_target",
			() -> new RangedAttribute("attribute.demoniclegends.giant_slam_target", -1.0D, -1.0D, Integer.MAX_VALUE).m_22084_(true));
	/**
	 * GIANT_MOVE is bounded to 0 through 1 and starts at 0.
	 */
	public static final RegistryObject<Attribute> GIANT_MOVE = ATTRIBUTES.register("giant_move",
			() -> new RangedAttribute("attribute.demoniclegends.giant_move", 0.0D, 0.0D, 1.0D).m_22084_(true));

	public static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "demoniclegends");
	public static final RegistryObject<SimpleParticleType>
			PARTICLE_FLAME_RED = PARTICLES.register("gear5_flame_red",
			() -> new SimpleParticleType(false) {});
	public static final RegistryObject<SimpleParticleType>
			PARTICLE_SMOKE = PARTICLES.register("gear5_smoke",
			() -> new SimpleParticleType(false) {});
	public static final RegistryObject<SimpleParticleType>
			PARTICLE_LIGHTNING_BLUE = PARTICLES.register("gear5_lightning_blue",
			() -> new SimpleParticleType(false) {});

	public static final RegistryObject<EntityType<JoyboyEntity>> JOYBOY = DemonicLegends.ENTITIES
			.register("joyboy", () -> EntityType.Builder.m_20704_(JoyboyEntity::new, MobCategory.CREATURE)
					.m_20699_(1.2F, 3.6F).m_20702_(32).m_20717_(2).m_20719_()
					.m_20712_("demoniclegends:joyboy"));
	/**
	 * The egg takes the JOYBOY registry object rather than its value, so it can be built before
	 * the entity type is resolved.
	 */
	public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("joyboy_spawn_egg",
			() -> new ForgeSpawnEggItem(JOYBOY, 0x312327, 0xE9D29A,
					new Item.Properties()));
	public static final RegistryObject<EntityType<BajrangGunEntity>> BAJRANG_GUN =
			DemonicLegends.ENTITIES.register("joyboy_bajrang_gun", () -> EntityType.Builder
					.<BajrangGunEntity>m_20704_(BajrangGunEntity::new, MobCategory.MISC)
					.m_20699_(0.1F, 0.1F).m_20702_(64).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:joyboy_bajrang_gun"));
	public static final RegistryObject<EntityType<EntityArmPeakEntity>> ENTITY_ARM_PEAK =
			DemonicLegends.ENTITIES.register("joyboy_arm_peak", () -> EntityType.Builder
					.<EntityArmPeakEntity>m_20704_(EntityArmPeakEntity::new, MobCategory.MISC)
					.m_20699_(0.1F, 0.1F).m_20702_(64).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:joyboy_arm_peak"));

	/**
	 * BARRAGE_FIST gets no entry in the attribute handler below.
	 */
	public static final RegistryObject<EntityType<BarrageFistEntity>> BARRAGE_FIST =
			DemonicLegends.ENTITIES.register("joyboy_barrage_fist", () -> EntityType.Builder
					.<BarrageFistEntity>m_20704_(BarrageFistEntity::new, MobCategory.MISC)
					.m_20699_(4.0F, 4.0F).m_20702_(128).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:joyboy_barrage_fist"));


	/** Registers the deferred registers on the mod event bus. */
	public static void initialize() {

		// Gear4Registry is initialized before this class's registers are attached.
		Gear4Registry.initialize();

		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		// The RegistryObjects of each register are filled only once that register is attached to
		// the mod bus.
		ATTRIBUTES.register(bus);
		EFFECTS.register(bus);
		PARTICLES.register(bus);

	}

	@SubscribeEvent
	public static void attributes(EntityAttributeCreationEvent event) {
		// Joyboy gets the stock Luffy attribute set with f_22276_ at 999, FORM at 0 and SIZE at 2.
		// The two projectile types get SIZE 1.
		event.put(JOYBOY.get(), LuffyWanoCountryEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 999.0D)
				.m_22268_(JoyboyRegistry.FORM.get(), 0.0D)
				.m_22268_(SIZE.get(), 2.0D)
				.m_22265_());
		event.put(BAJRANG_GUN.get(), BajrangGunEntity.createAttributes()
				.m_22268_(SIZE.get(), 1.0D).m_22265_());
		event.put(ENTITY_ARM_PEAK.get(),
				EntityArmPeakEntity.createAttributes().m_22268_(SIZE.get(), 1.0D).m_22265_());
	}

	@SubscribeEvent
	public static void creative(BuildCreativeModeTabContentsEvent event) {
		// Only the mod's own tab receives the egg, and every other tab is left unchanged.
		if (event.getTab() == DemonicLegends.TAB.get())
			event.accept(EGG);

	}

}
