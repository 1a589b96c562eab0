/*
 * Wraps each server tick in a StallTrace116 span named "server tick", which begins at the START
 * phase and ends at the other phase, and removes that span when the server stops.
 */
package com.obtevan.demoniclegends.update19856;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StallServer116 {
	private StallServer116() {
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START)
			StallTrace116.begin("server tick");
		else
			StallTrace116.end("server tick");
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		StallTrace116.remove("server tick");
	}
}
