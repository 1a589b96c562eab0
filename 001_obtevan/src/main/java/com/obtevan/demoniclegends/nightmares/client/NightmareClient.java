/*
 * Registers client-side entity renderers on the mod event bus when renderers are set up. Every
 * entity type in the nightmare registry's TYPES map gets the shared NightmareRenderer, and the
 * portal, wave and water-beam types each get their own renderer.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.nightmares.NightmareRegistry;
import com.obtevan.demoniclegends.update19816.client.PortalRenderer75;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NightmareClient {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let one loop cover the wildcard-typed registry objects. Each
        // get() is read here, so these registrations depend on the registry entries already being
        // present.
        for (RegistryObject<?> type : NightmareRegistry.TYPES.values()) {
            event.registerEntityRenderer((EntityType) type.get(), NightmareRenderer::new);
        }
        event.registerEntityRenderer((EntityType) NightmareRegistry.PORTAL.get(), PortalRenderer75::new);
        event.registerEntityRenderer((EntityType) NightmareRegistry.WAVE.get(), NightmareWaveRenderer::new);
        event.registerEntityRenderer((EntityType) NightmareRegistry.WATER_BEAM.get(), ZazaWaterBeamRenderer::new);
    }
}
