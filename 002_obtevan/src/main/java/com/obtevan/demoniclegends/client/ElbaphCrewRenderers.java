/*
 * Client-only listener on the mod bus that registers ElbaphCrewRenderer for each of the seven crew
 * entity types. For each call, ElbaphCrewRenderer::new takes its type parameter from the registry
 * object. A crew type added to ElbaphCrewRegistry needs its own line here to get a renderer.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.elbaph.ElbaphCrewRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ElbaphCrewRenderers {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Each registration has its own provider, so each entity type gets its own renderer and
        // ElbaphCrewModel instance.
        event.registerEntityRenderer(ElbaphCrewRegistry.ROBIN.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.NAMI.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.JINBE.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.BROOK.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.FRANKY.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.CHOPPER.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer(ElbaphCrewRegistry.USOPP.get(), ElbaphCrewRenderer::new);
    }
}
