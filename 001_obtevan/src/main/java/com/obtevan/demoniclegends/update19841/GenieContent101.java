/*
 * Registers the genie entity type and its spawn egg on the mod bus, gives the type its attribute
 * set, and adds the egg to the mod's creative tab. TYPE and EGG are assigned inside the
 * registration lambdas, and the egg reads TYPE through a supplier, so it resolves after
 * registration.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.DemonicLegends;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GenieContent101 {
	@ObjectHolder(value = "demoniclegends:luffy_genie", registryName = "minecraft:entity_type")
	public static EntityType<GenieEntity101> TYPE;
	@ObjectHolder(value = "demoniclegends:luffy_genie_spawn_egg", registryName = "minecraft:item")
	public static Item EGG;

	private GenieContent101() {}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		// The entity's size comes from GenieMotion101.WIDTH and HEIGHT, the same values publish
		// sends for the player form.
		event.register(ForgeRegistries.Keys.ENTITY_TYPES,
			helper -> helper.register(new ResourceLocation("demoniclegends", "luffy_genie"),
				TYPE = EntityType.Builder.<GenieEntity101>m_20704_(GenieEntity101::new, MobCategory.CREATURE)
					.m_20699_(GenieMotion101.WIDTH, GenieMotion101.HEIGHT).m_20702_(12).m_20717_(2)
					.m_20712_("demoniclegends:luffy_genie")));
		event.register(ForgeRegistries.Keys.ITEMS,
			helper -> helper.register(new ResourceLocation("demoniclegends", "luffy_genie_spawn_egg"),
				EGG = new ForgeSpawnEggItem(() -> TYPE, 0xEE9946, 0xF5F3E5, new Item.Properties())));
	}

	@SubscribeEvent
	public static void attributes(EntityAttributeCreationEvent event) {
		// The attributes start from LuffyWanoCountryEntity's set and override f_22276_ to 650,
		// f_22281_ to 12, f_22279_ to 0.28 and f_22278_ to 0.8, with both haki levels at 10.
		event.put(TYPE, LuffyWanoCountryEntity.createAttributes().m_22268_(Attributes.f_22276_, 650)
			.m_22268_(Attributes.f_22281_, 12).m_22268_(Attributes.f_22279_, 0.28).m_22268_(Attributes.f_22278_, 0.8)
			.m_22268_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), 10).m_22268_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get(), 10).m_22265_());
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void tab(BuildCreativeModeTabContentsEvent event) {
		// The egg is added only to the DemonicLegends tab and to no other tab.
		if (event.getTab() == DemonicLegends.TAB.get())
			event.accept(() -> EGG);
	}

	/**
	 * Valid only after register has run; before that TYPE is null.
	 */
	public static Mob create(Level level) {
		return TYPE.m_20615_(level);
	}
}
