/*
 * Registers ten "egghead_" mob types through DemonicLegends.ENTITIES, one ReliableEgg87 spawn egg
 * per type and two more items through DemonicLegends.ITEMS. All registrations are queued by the
 * static field initializers, so they exist only once the class has been loaded. Two mod-bus
 * listeners then use the same fields: one supplies each type's attribute set and the other adds
 * twelve items to the mod's creative tab. Luffy, Zoro and Sanji reuse attribute sets from external
 * entity classes, and the rest reuse the matching Elbaph classes.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.elbaph.ElbaphBrookEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphChopperEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphCrewProfile;
import com.obtevan.demoniclegends.elbaph.ElbaphFrankyEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphJinbeEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphNamiEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphRobinEntity;
import com.obtevan.demoniclegends.elbaph.ElbaphUsoppEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import java.util.List;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.SanjiOnigashimaEntity;
import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import net.mcreator.minepiece.item.RifleItem;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EggheadRegistry {
	/**
	 * Builds the registry name and the builder's id string from the same prefix, so "zoro" gives
	 * "egghead_zoro" and "demoniclegends:egghead_zoro". The builder sits in a supplier and runs
	 * only when the register fires, not when this helper is called. Every type built here uses
	 * MobCategory.CREATURE.
	 */
	private static <T extends Mob> RegistryObject<EntityType<T>> entity(String name, EntityType.EntityFactory<T> factory, float width, float height) {
		return DemonicLegends.ENTITIES.register("egghead_" + name, () -> EntityType.Builder.<T>m_20704_(factory, MobCategory.CREATURE).m_20699_(width, height).m_20702_(32)
				.m_20717_(2).m_20719_().m_20712_("demoniclegends:egghead_" + name));
	}

	/**
	 * Takes the RegistryObject rather than the resolved type, so the egg can be created before the
	 * entity type exists; "luffy" becomes "egghead_luffy_spawn_egg". The two ints go to
	 * ReliableEgg87 unchanged.
	 */
	private static RegistryObject<Item> egg(String name, RegistryObject<? extends EntityType<? extends Mob>> type, int outer, int inner) {
		return DemonicLegends.ITEMS.register("egghead_" + name + "_spawn_egg",
				() -> new ReliableEgg87(type, outer, inner, new Item.Properties()));
	}

	/**
	 * These three use a fixed 0.6 by 1.8 size, while the types below take theirs from
	 * ElbaphCrewProfile.
	 */
	public static final RegistryObject<EntityType<EggheadLuffyEntity>> LUFFY = entity("luffy", EggheadLuffyEntity::new, 0.6F, 1.8F);
	public static final RegistryObject<EntityType<EggheadZoroEntity>> ZORO = entity("zoro", EggheadZoroEntity::new, 0.6F, 1.8F);
	public static final RegistryObject<EntityType<EggheadSanjiEntity>> SANJI = entity("sanji", EggheadSanjiEntity::new, 0.6F, 1.8F);
	/**
	 * Sized from the shared profile entry, so changing ElbaphCrewProfile.JINBE also resizes this
	 * type.
	 */
	public static final RegistryObject<EntityType<EggheadJinbeEntity>> JINBE = entity("jinbe", EggheadJinbeEntity::new, ElbaphCrewProfile.JINBE.width, ElbaphCrewProfile.JINBE.height);
	public static final RegistryObject<EntityType<EggheadNamiEntity>> NAMI = entity("nami", EggheadNamiEntity::new, ElbaphCrewProfile.NAMI.width, ElbaphCrewProfile.NAMI.height);
	public static final RegistryObject<EntityType<EggheadRobinEntity>> ROBIN = entity("robin", EggheadRobinEntity::new, ElbaphCrewProfile.ROBIN.width, ElbaphCrewProfile.ROBIN.height);
	public static final RegistryObject<EntityType<EggheadUsoppEntity>> USOPP = entity("usopp", EggheadUsoppEntity::new, ElbaphCrewProfile.USOPP.width, ElbaphCrewProfile.USOPP.height);
	public static final RegistryObject<EntityType<EggheadChopperEntity>> CHOPPER = entity("chopper", EggheadChopperEntity::new, ElbaphCrewProfile.CHOPPER.width, ElbaphCrewProfile.CHOPPER.height);
	public static final RegistryObject<EntityType<EggheadFrankyEntity>> FRANKY = entity("franky", EggheadFrankyEntity::new, ElbaphCrewProfile.FRANKY.width, ElbaphCrewProfile.FRANKY.height);
	public static final RegistryObject<EntityType<EggheadBrookEntity>> BROOK = entity("brook", EggheadBrookEntity::new, ElbaphCrewProfile.BROOK.width, ElbaphCrewProfile.BROOK.height);

	/**
	 * Each egg must be declared after the type field it passes in; a field declared later would
	 * still be null when this line runs.
	 */
	public static final RegistryObject<Item> LUFFY_EGG = egg("luffy", LUFFY, 0xC62432, 0xF7CB47);
	public static final RegistryObject<Item> ZORO_EGG = egg("zoro", ZORO, 0x272B33, 0xDFA73B);
	public static final RegistryObject<Item> SANJI_EGG = egg("sanji", SANJI, 0xF38830, 0x83D8E4);
	public static final RegistryObject<Item> JINBE_EGG = egg("jinbe", JINBE, 0xEF9FB0, 0xFFCE3B);
	public static final RegistryObject<Item> NAMI_EGG = egg("nami", NAMI, 0xF8F7F2, 0xF29BBD);
	public static final RegistryObject<Item> ROBIN_EGG = egg("robin", ROBIN, 0x171C29, 0xF29A50);
	public static final RegistryObject<Item> USOPP_EGG = egg("usopp", USOPP, 0x368B86, 0xF5CA58);
	public static final RegistryObject<Item> CHOPPER_EGG = egg("chopper", CHOPPER, 0x398CD5, 0xF394B1);
	public static final RegistryObject<Item> FRANKY_EGG = egg("franky", FRANKY, 0x873A91, 0x59BFC7);
	public static final RegistryObject<Item> BROOK_EGG = egg("brook", BROOK, 0xF3CB47, 0x314963);

	/**
	 * The field name and the registry name differ, so saved data and assets use
	 * "egghead_zeus_clima_tact".
	 */
	public static final RegistryObject<Item> ZEUS_STAFF = DemonicLegends.ITEMS.register("egghead_zeus_clima_tact",
			() -> new Item(new Item.Properties().m_41487_(1)));

	/**
	 * Uses RifleItem's own constructor, under the registry name "egghead_kabuto" rather than the
	 * field name.
	 */
	public static final RegistryObject<Item> SLINGSHOT = DemonicLegends.ITEMS.register("egghead_kabuto",
			RifleItem::new);

	/**
	 * Calling this forces class loading, which runs the static initializers above and so queues
	 * every registration.
	 */
	public static void initialize() {
	}

	@SubscribeEvent
	public static void attributes(EntityAttributeCreationEvent event) {
		event.put(LUFFY.get(), LuffyWanoCountryEntity.createAttributes().m_22268_(JoyboyRegistry.FORM.get(), 0.0)
				.m_22268_(JoyboyRegistry.SIZE.get(), 1.0).m_22265_());
		event.put(ZORO.get(), ZoroOnigashimaEntity.createAttributes().m_22265_());
		event.put(SANJI.get(), SanjiOnigashimaEntity.createAttributes().m_22265_());
		event.put(JINBE.get(), ElbaphJinbeEntity.createAttributes().m_22265_());
		event.put(NAMI.get(), ElbaphNamiEntity.createAttributes().m_22265_());
		event.put(ROBIN.get(), ElbaphRobinEntity.createAttributes().m_22265_());
		event.put(USOPP.get(), ElbaphUsoppEntity.createAttributes().m_22265_());
		event.put(CHOPPER.get(), ElbaphChopperEntity.createAttributes().m_22265_());
		event.put(FRANKY.get(), ElbaphFrankyEntity.createAttributes().m_22265_());
		event.put(BROOK.get(), ElbaphBrookEntity.createAttributes().m_22265_());
	}

	@SubscribeEvent
	public static void creative(BuildCreativeModeTabContentsEvent event) {
		// Any other tab is left alone; for the mod's tab the items are added in list order.
		if (event.getTab() == DemonicLegends.TAB.get()) {
			for (RegistryObject<Item> egg : List.of(LUFFY_EGG, ZORO_EGG, SANJI_EGG, JINBE_EGG, NAMI_EGG, ROBIN_EGG,
					USOPP_EGG, CHOPPER_EGG, FRANKY_EGG, BROOK_EGG, ZEUS_STAFF, SLINGSHOT)) {
				event.accept(egg);
			}
		}
	}

	/**
	 * Holds only static registrations, so it is never instantiated.
	 */
	private EggheadRegistry() {
	}
}
