/*
 * Registers client renderers on the mod event bus. The WORM, MARS and WARCURY elders share
 * ElderRenderer, while the beam, ritual and wave entities each get their own renderer.
 */
package com.obtevan.demoniclegends.elders.client;

import com.obtevan.demoniclegends.elders.ElderRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ElderClient {

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let each registry entry's type be passed to
        // registerEntityRenderer together with its renderer constructor.
        event.registerEntityRenderer((EntityType) ElderRegistry.WORM.get(), ElderRenderer::new);
        event.registerEntityRenderer((EntityType) ElderRegistry.MARS.get(), ElderRenderer::new);
        event.registerEntityRenderer((EntityType) ElderRegistry.WARCURY.get(), ElderRenderer::new);
        event.registerEntityRenderer((EntityType) ElderRegistry.BEAM.get(), MarsBeamRenderer::new);
        event.registerEntityRenderer((EntityType) ElderRegistry.RITUAL.get(), ImuRitualRenderer::new);
        event.registerEntityRenderer((EntityType) ElderRegistry.WAVE.get(), ConquerorRenderer::new);
    }
}
