/*
 * Client-only mod-bus subscriber that pairs each of the five Gear4Registry entity types with its
 * renderer when Forge asks for entity renderers. The Dist.CLIENT value keeps the class from
 * loading on a dedicated server.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.Gear4Registry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
	modid = "demoniclegends",
	bus = Mod.EventBusSubscriber.Bus.MOD,
	value = {Dist.CLIENT})
public final class Gear4Client {
	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each registry object is resolved with get() when this event fires, and each renderer is
		// created through a constructor that takes the provider context.
		event.registerEntityRenderer(Gear4Registry.KONG_GUN.get(), KongGunNpcRenderer::new);
		event.registerEntityRenderer(Gear4Registry.KONG_FIST.get(), KongOrganNpcRenderer::new);
		event.registerEntityRenderer(Gear4Registry.PYTHON.get(), PythonRenderer::new);
		event.registerEntityRenderer(Gear4Registry.JET_CULVERIN.get(), JetCulverinRenderer::new);
		event.registerEntityRenderer(Gear4Registry.BLACK_MAMBA.get(), BlackMambaRenderer::new);
	}
}
