/*
 * Client-only listener on the mod bus that pairs the douglas_bullet entity type with
 * BulletRenderer when renderers are registered. Because of Dist.CLIENT, a dedicated server never
 * loads this class.
 */
package com.obtevan.demoniclegends.bullet.client;

import com.obtevan.demoniclegends.bullet.BulletRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BulletClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // BulletRenderer::new serves as the provider; it receives the renderer context.
        event.registerEntityRenderer(BulletRegistry.BULLET.get(), BulletRenderer::new);
    }
}
