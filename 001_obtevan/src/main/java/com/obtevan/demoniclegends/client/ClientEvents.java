/*
 * Binds a renderer to each of the mod's entity types when the client registers renderers, on the
 * mod event bus and on the client side only. Every type in DemonicLegends.TYPES shares
 * LegendRenderer, each effect and projectile type gets its own renderer, and the thorn and body
 * types get NoopRenderer.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.susano19524.SusanoRegistry19524;
import com.obtevan.demoniclegends.thorns.ThornRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public final class ClientEvents{
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers e){
        // The provider reference builds a LegendRenderer for each type, so a new entry in TYPES
        // gets a renderer with no change here.
        for(var t:DemonicLegends.TYPES.values()) e.registerEntityRenderer(t.get(),LegendRenderer::new);
        e.registerEntityRenderer(DemonicLegends.RAGNIR.get(),NativeRagnirRenderer::new);
        e.registerEntityRenderer(DemonicLegends.HALO.get(),GuardianHaloRenderer::new);
        e.registerEntityRenderer(DemonicLegends.ENERGY_BEAM.get(),EnergyBeamRenderer::new);
        e.registerEntityRenderer(DemonicLegends.BLAST.get(),BlastRenderer::new);
        e.registerEntityRenderer(DemonicLegends.RAGNIR_BEAM.get(),RagnirBeamRenderer::new);
        e.registerEntityRenderer(DemonicLegends.PENTAGRAM.get(),PentagramRenderer::new);
        e.registerEntityRenderer(DemonicLegends.SHOTGUN_PORTAL.get(),ShotgunPentagramRenderer::new);
        e.registerEntityRenderer(DemonicLegends.PENTAGRAM_SHELL.get(),PentagramShellRenderer::new);
        // These have no model of their own: they are never drawn.
        e.registerEntityRenderer(ThornRegistry.NEEDLE.get(),NoopRenderer::new);
        e.registerEntityRenderer(ThornRegistry.EFFECT.get(),NoopRenderer::new);
        e.registerEntityRenderer(ThornRegistry.SNAKE.get(),NoopRenderer::new);
        // BODY is passed as it stands, not through get() as the other registry entries are.
        e.registerEntityRenderer(SusanoRegistry19524.BODY,NoopRenderer::new);
    }
}
