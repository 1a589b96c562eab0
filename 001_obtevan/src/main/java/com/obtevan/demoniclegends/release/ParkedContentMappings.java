package com.obtevan.demoniclegends.release;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

/**
 * Keeps older worlds loadable while their removed content is parked.
 *
 * Minecraft fails world startup if registry data contains IDs that the current
 * jar no longer registers. This handler explicitly ignores those stale IDs.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParkedContentMappings {

    /**
     * Only IDs under the demoniclegends namespace are checked. Any missing ID not matched below
     * keeps its default handling.
     */
    @SubscribeEvent
    public static void missing(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<EntityType<?>> mapping : event
            .getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "demoniclegends")) {
            // The match is an exact string compare, so a renamed or recased ID would not be
            // ignored.
            if (mapping.getKey().m_135815_().equals("davy_d_jones")) {
                mapping.ignore();
            }
        }

        for (MissingMappingsEvent.Mapping<Item> mapping : event
            .getMappings(ForgeRegistries.Keys.ITEMS, "demoniclegends")) {
            // The spawn egg is parked together with its entity.
            if (mapping.getKey().m_135815_().equals("davy_d_jones_spawn_egg")) {
                mapping.ignore();
            }
        }
    }

    private ParkedContentMappings() {
    }
}
