/*
 * Registers the elder entity types and their attributes, and makes ElderHooks.imukoSpawn the spawn
 * rule for the IMUKO type. WORM and WARCURY share ElderLandEntity. MARS is built by a factory that
 * picks its class by whether "hakminepiece" is loaded, and the attribute handler makes the same
 * check so the attribute base matches that class. BEAM, RITUAL and WAVE are small MISC entities;
 * ElderHooks.death spawns RITUAL.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.hakminepiece.entity.JaygarciaSaturnEntity;
import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElderRegistry {
	/**
	 * The registry paths here are the same strings that ElderHooks.tick and
	 * ElderLandEntity.elderKind compare against.
	 */
	public static final RegistryObject<EntityType<ElderLandEntity>> WORM = DemonicLegends.ENTITIES.register("ju_peter_beast",
            () -> EntityType.Builder.m_20704_(ElderLandEntity::new, MobCategory.MONSTER).m_20699_(8F, 12F)
                    .m_20702_(24).m_20717_(1).m_20719_()
                    .m_20712_("demoniclegends:ju_peter_beast"));

	public static final RegistryObject<EntityType<ElderLandEntity>> WARCURY = DemonicLegends.ENTITIES.register("warcury_beast",
			() -> EntityType.Builder.m_20704_(ElderLandEntity::new, MobCategory.MONSTER).m_20699_(14F, 14F)
					.m_20702_(24).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:warcury_beast"));

	/**
	 * Typed as Mob because the mars factory can return either of two classes.
	 */
	public static final RegistryObject<EntityType<Mob>> MARS = DemonicLegends.ENTITIES.register("marcus_mars_beast",
			() -> EntityType.Builder.m_20704_(ElderRegistry::mars, MobCategory.MONSTER).m_20699_(8F, 14F)
					.m_20702_(24).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:marcus_mars_beast"));

	public static final RegistryObject<EntityType<MarsMouthBeam>> BEAM = DemonicLegends.ENTITIES.register("mars_mouth_beam",
			() -> EntityType.Builder.<MarsMouthBeam>m_20704_(MarsMouthBeam::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:mars_mouth_beam"));

	public static final RegistryObject<EntityType<ImuRitual>> RITUAL = DemonicLegends.ENTITIES.register("imu_summoning_ritual",
			() -> EntityType.Builder.<ImuRitual>m_20704_(ImuRitual::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:imu_summoning_ritual"));

	public static final RegistryObject<EntityType<ConquerorWave>> WAVE = DemonicLegends.ENTITIES.register("elder_conqueror_wave",
			() -> EntityType.Builder.<ConquerorWave>m_20704_(ConquerorWave::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_()
					.m_20712_("demoniclegends:elder_conqueror_wave"));

	public static final RegistryObject<Item> WORM_EGG = null;
	public static final RegistryObject<Item> MARS_EGG = null;
	public static final RegistryObject<Item> WARCURY_EGG = null;

	/**
	 * Registers an item named "<name>_spawn_egg" that spawns the given type, with two colour
	 * values.
	 */
	private static RegistryObject<Item> egg(String name, RegistryObject<? extends EntityType<? extends Mob>> type,
	                                        int primary, int secondary) {
		return DemonicLegends.ITEMS.register(name + "_spawn_egg",
				() -> new ForgeSpawnEggItem(type, primary, secondary, new Item.Properties()));
	}

	/**
	 * The raw casts let one EntityType<Mob> build either class.
	 */
	private static Mob mars(EntityType<Mob> type, Level level) {
		return ModList.get().isLoaded("hakminepiece") ? new HakElderMarsEntity((EntityType) type, level)
				: new ElderMarsEntity((EntityType) type, level);
	}

    /**
     * Empty by design: calling it makes the JVM initialise this class, which runs the static
     * register calls above.
     */
    public static void initialize() {
    }

    @SubscribeEvent
	public static void attributes(EntityAttributeCreationEvent event) {
		GunkoEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 555)
				.m_22268_(Attributes.f_22284_, 25)
				.m_22268_(Attributes.f_22281_, 1)
				.m_22268_(Attributes.f_22277_, 100)
				.m_22268_(Attributes.f_22282_, 0.75)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22278_, 1).m_22265_();
		event.put(ElderRegistry.WORM.get(), GunkoEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 749.25)
				.m_22268_(Attributes.f_22284_, 25)
				.m_22268_(Attributes.f_22277_, 100)
				.m_22268_(Attributes.f_22278_, 1).m_22265_()
		);
		event.put(ElderRegistry.WARCURY.get(), GunkoEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 832.5)
				.m_22268_(Attributes.f_22284_, 25)
				.m_22268_(Attributes.f_22277_, 100)
				.m_22268_(Attributes.f_22278_, 1).m_22265_()
		);
		// Same hakminepiece check as mars, so MARS gets the attribute base that fits its class.
		var builder = ModList.get().isLoaded("hakminepiece")
				? JaygarciaSaturnEntity.createAttributes() : GunkoEntity.createAttributes();
		event.put(ElderRegistry.MARS.get(), builder
				.m_22268_(Attributes.f_22276_, 749.25)
				.m_22268_(Attributes.f_22284_, 20)
				.m_22268_(Attributes.f_22280_, 0.6)
				.m_22268_(Attributes.f_22277_, 100)
				.m_22268_(Attributes.f_22278_, 1).m_22265_()
		);
	}

	@SubscribeEvent
	public static void creative(BuildCreativeModeTabContentsEvent event) {
	}

	/**
	 * REPLACE puts imukoSpawn in place of any placement rule already registered for the IMUKO
	 * type.
	 */
	@SubscribeEvent
	public static void spawning(SpawnPlacementRegisterEvent event) {
		event.register(DemonicLegends.TYPES.get(Profile.IMUKO).get(),
				SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				ElderHooks::imukoSpawn,
				SpawnPlacementRegisterEvent.Operation.REPLACE
		);
	}
}
