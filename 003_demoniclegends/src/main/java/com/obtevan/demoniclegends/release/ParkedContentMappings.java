/*
 * When Forge reports missing registry entries in the demoniclegends namespace, the entity type
 * davy_d_jones and the item davy_d_jones_spawn_egg are marked ignored so Forge drops them. Any
 * other missing entry is left to default handling.
 */
package com.obtevan.demoniclegends.release;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParkedContentMappings {
	private ParkedContentMappings() {
	}

	@SubscribeEvent
	public static void missing(MissingMappingsEvent event) {
		for (var mapping : event.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "demoniclegends"))
			if (mapping.getKey().m_135815_().equals("davy_d_jones"))
				mapping.ignore();
		for (var mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "demoniclegends"))
			if (mapping.getKey().m_135815_().equals("davy_d_jones_spawn_egg"))
				mapping.ignore();
	}
}
