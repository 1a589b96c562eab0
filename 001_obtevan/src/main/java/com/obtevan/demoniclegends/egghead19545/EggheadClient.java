/*
 * Registers client renderers for ten Egghead entity types, reusing the Elbaph renderers. Luffy,
 * Zoro and Sanji each get their own renderer class. Jinbe, Nami, Robin, Usopp, Chopper, Franky and
 * Brook all share ElbaphCrewRenderer.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.client.ElbaphCrewRenderer;
import com.obtevan.demoniclegends.client.ElbaphLuffyRenderer;
import com.obtevan.demoniclegends.client.ElbaphSanjiRenderer;
import com.obtevan.demoniclegends.client.ElbaphZoroRenderer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the MOD bus for the client dist only, so this class is registered only where
 * renderer classes exist.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EggheadClient {
    private EggheadClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast drops the generic type so each registry entry can be paired with a renderer
        // written for a parent entity class.
        event.registerEntityRenderer((EntityType) EggheadRegistry.LUFFY.get(), ElbaphLuffyRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.ZORO.get(), ElbaphZoroRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.SANJI.get(), ElbaphSanjiRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.JINBE.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.NAMI.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.ROBIN.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.USOPP.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.CHOPPER.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.FRANKY.get(), ElbaphCrewRenderer::new);
        event.registerEntityRenderer((EntityType) EggheadRegistry.BROOK.get(), ElbaphCrewRenderer::new);
    }
}
