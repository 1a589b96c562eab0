/*
 * Registers ScrambleHeadRenderer as the renderer for the entity type held by
 * CerberusRegistry.HEAD, listening on the mod event bus on the client distribution only.
 */
package com.obtevan.demoniclegends.cerberus.client;

import com.obtevan.demoniclegends.cerberus.CerberusRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CerberusClient {
    private CerberusClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference lets the event build each renderer from the context it
        // supplies.
        event.registerEntityRenderer(CerberusRegistry.HEAD.get(), ScrambleHeadRenderer::new);
    }
}
