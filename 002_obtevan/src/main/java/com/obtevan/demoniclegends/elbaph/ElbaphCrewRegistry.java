/*
 * Registers the seven Elbaph entity types and their spawn eggs through the DemonicLegends deferred
 * registers, then listens on the mod event bus to attach each type's attribute set and to list the
 * eggs in the mod's creative tab. Every type reads its size from ElbaphCrewProfile and every egg
 * its colours, so the profile enum holds those values in one place. Adding a member takes a
 * profile constant, an entity class, a type and egg pair here, and a line in both attributes and
 * creative.
 */
package com.obtevan.demoniclegends.elbaph;

import com.obtevan.demoniclegends.DemonicLegends;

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

public final class ElbaphCrewRegistry {

	/**
	 * The builder gets the constructor reference, the CREATURE category and the profile's width
	 * and height, then m_20702_(24) and m_20719_(); the m_20712_ string repeats the register name
	 * with the demoniclegends namespace.
	 */
	public static final RegistryObject<EntityType<ElbaphRobinEntity>> ROBIN = DemonicLegends.ENTITIES

			.register("elbaph_robin",

					() -> EntityType.Builder.<ElbaphRobinEntity>m_20704_(ElbaphRobinEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.ROBIN.width, ElbaphCrewProfile.ROBIN.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_robin"));

	/**
	 * The egg is given the ROBIN RegistryObject rather than ROBIN.get(), so building the item does
	 * not itself resolve the entity type.
	 */
	public static final RegistryObject<Item> ROBIN_EGG = DemonicLegends.ITEMS.register("elbaph_robin_spawn_egg",

			() -> new ForgeSpawnEggItem(ROBIN, ElbaphCrewProfile.ROBIN.eggPrimary,

					ElbaphCrewProfile.ROBIN.eggSecondary, new Item.Properties()));

	/**
	 * NAMI through USOPP repeat the ROBIN pattern, each reading its own profile constant.
	 */
	public static final RegistryObject<EntityType<ElbaphNamiEntity>> NAMI = DemonicLegends.ENTITIES

			.register("elbaph_nami",

					() -> EntityType.Builder.<ElbaphNamiEntity>m_20704_(ElbaphNamiEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.NAMI.width, ElbaphCrewProfile.NAMI.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_nami"));

	public static final RegistryObject<Item> NAMI_EGG = DemonicLegends.ITEMS.register("elbaph_nami_spawn_egg",

			() -> new ForgeSpawnEggItem(NAMI, ElbaphCrewProfile.NAMI.eggPrimary,

					ElbaphCrewProfile.NAMI.eggSecondary, new Item.Properties()));

	/**
	 * JINBE's 3.5 is the tallest height among the seven types.
	 */
	public static final RegistryObject<EntityType<ElbaphJinbeEntity>> JINBE = DemonicLegends.ENTITIES

			.register("elbaph_jinbe",

					() -> EntityType.Builder.<ElbaphJinbeEntity>m_20704_(ElbaphJinbeEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.JINBE.width, ElbaphCrewProfile.JINBE.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_jinbe"));

	public static final RegistryObject<Item> JINBE_EGG = DemonicLegends.ITEMS.register("elbaph_jinbe_spawn_egg",

			() -> new ForgeSpawnEggItem(JINBE, ElbaphCrewProfile.JINBE.eggPrimary,

					ElbaphCrewProfile.JINBE.eggSecondary, new Item.Properties()));

	public static final RegistryObject<EntityType<ElbaphBrookEntity>> BROOK = DemonicLegends.ENTITIES

			.register("elbaph_brook",

					() -> EntityType.Builder.<ElbaphBrookEntity>m_20704_(ElbaphBrookEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.BROOK.width, ElbaphCrewProfile.BROOK.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_brook"));

	public static final RegistryObject<Item> BROOK_EGG = DemonicLegends.ITEMS.register("elbaph_brook_spawn_egg",

			() -> new ForgeSpawnEggItem(BROOK, ElbaphCrewProfile.BROOK.eggPrimary,

					ElbaphCrewProfile.BROOK.eggSecondary, new Item.Properties()));

	public static final RegistryObject<EntityType<ElbaphFrankyEntity>> FRANKY = DemonicLegends.ENTITIES

			.register("elbaph_franky",

					() -> EntityType.Builder.<ElbaphFrankyEntity>m_20704_(ElbaphFrankyEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.FRANKY.width, ElbaphCrewProfile.FRANKY.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_franky"));

	public static final RegistryObject<Item> FRANKY_EGG = DemonicLegends.ITEMS.register("elbaph_franky_spawn_egg",

			() -> new ForgeSpawnEggItem(FRANKY, ElbaphCrewProfile.FRANKY.eggPrimary,

					ElbaphCrewProfile.FRANKY.eggSecondary, new Item.Properties()));

	/**
	 * CHOPPER's 0.45 by 0.72 is the smallest box registered here.
	 */
	public static final RegistryObject<EntityType<ElbaphChopperEntity>> CHOPPER = DemonicLegends.ENTITIES

			.register("elbaph_chopper",

					() -> EntityType.Builder.<ElbaphChopperEntity>m_20704_(ElbaphChopperEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.CHOPPER.width, ElbaphCrewProfile.CHOPPER.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_chopper"));

	public static final RegistryObject<Item> CHOPPER_EGG = DemonicLegends.ITEMS.register("elbaph_chopper_spawn_egg",

			() -> new ForgeSpawnEggItem(CHOPPER, ElbaphCrewProfile.CHOPPER.eggPrimary,

					ElbaphCrewProfile.CHOPPER.eggSecondary, new Item.Properties()));

	public static final RegistryObject<EntityType<ElbaphUsoppEntity>> USOPP = DemonicLegends.ENTITIES

			.register("elbaph_usopp",

					() -> EntityType.Builder.<ElbaphUsoppEntity>m_20704_(ElbaphUsoppEntity::new, MobCategory.CREATURE)

							.m_20699_(ElbaphCrewProfile.USOPP.width, ElbaphCrewProfile.USOPP.height).m_20702_(24)

							.m_20719_().m_20712_("demoniclegends:elbaph_usopp"));

	public static final RegistryObject<Item> USOPP_EGG = DemonicLegends.ITEMS.register("elbaph_usopp_spawn_egg",

			() -> new ForgeSpawnEggItem(USOPP, ElbaphCrewProfile.USOPP.eggPrimary,

					ElbaphCrewProfile.USOPP.eggSecondary, new Item.Properties()));

	/**
	 * Empty body: calling it forces class initialization, which runs every static field
	 * initializer above and with them all fourteen register calls.
	 */
	public static void initialize() {

	}

	/**
	 * Each type is paired with its own class's createAttributes builder, finished with m_22265_;
	 * all seven run the shared ElbaphCrewStatus.attributes over their superclass's builder.
	 */
	@SubscribeEvent

	public static void attributes(EntityAttributeCreationEvent event) {

		event.put(ROBIN.get(), ElbaphRobinEntity.createAttributes().m_22265_());

		event.put(NAMI.get(), ElbaphNamiEntity.createAttributes().m_22265_());

		event.put(JINBE.get(), ElbaphJinbeEntity.createAttributes().m_22265_());

		event.put(BROOK.get(), ElbaphBrookEntity.createAttributes().m_22265_());

		event.put(FRANKY.get(), ElbaphFrankyEntity.createAttributes().m_22265_());

		event.put(CHOPPER.get(), ElbaphChopperEntity.createAttributes().m_22265_());

		event.put(USOPP.get(), ElbaphUsoppEntity.createAttributes().m_22265_());
	}

	/**
	 * Only the mod's own tab gets the eggs; events for any other tab pass through untouched, and
	 * the eggs appear in the order accepted below.
	 */
	@SubscribeEvent

	public static void creative(BuildCreativeModeTabContentsEvent event) {

		if (event.getTab() == DemonicLegends.TAB.get()) {

			event.accept(ROBIN_EGG);

			event.accept(NAMI_EGG);

			event.accept(JINBE_EGG);

			event.accept(BROOK_EGG);

			event.accept(FRANKY_EGG);

			event.accept(CHOPPER_EGG);

			event.accept(USOPP_EGG);
		}
	}
}
