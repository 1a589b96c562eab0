/*
 * Reports each render tick and client tick to StallWatch88 twice, once at the start and once at
 * the end, with a phase label and whether the client counts as active. Every report first calls
 * active(). It forwards the pause flag to StallWatch88.pauseServer and clears the watch's client
 * state whenever the tracked world reference changes. Begin handlers run at HIGHEST priority and
 * end handlers at LOWEST, so the two reports bracket the other subscribers' work in that phase.
 * Logging out resets the reference and clears client state.
 */
package com.obtevan.demoniclegends.update19829.client;

import com.obtevan.demoniclegends.update19829.StallWatch88;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Reports client render and tick phases to the stall watch. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class StallClient88 {
	/**
	 * Compared by reference only; null before the first report and after logout, so the next world
	 * seen always counts as a change.
	 */
	private static Object world;

	private static boolean active() {
		var minecraft = Minecraft.m_91087_();
		boolean paused = minecraft.m_91104_();
		StallWatch88.pauseServer(paused);
		// Fires on any switch, including world to null, so client state from one world is dropped
		// before reports for the next one begin.
		if (world != minecraft.f_91073_) {
			world = minecraft.f_91073_;
			StallWatch88.clearClient();
		}
		// Active needs a world, a non-null f_91074_, a null f_91080_ and no pause; the pause flag
		// is still forwarded to pauseServer above even when inactive.
		return world != null && minecraft.f_91074_ != null && minecraft.f_91080_ == null && !paused;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void renderBegin(TickEvent.RenderTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			StallWatch88.client(active(), "render begin");
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void renderEnd(TickEvent.RenderTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			StallWatch88.client(active(), "render end");
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void tickBegin(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			StallWatch88.client(active(), "client tick begin");
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tickEnd(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			StallWatch88.client(active(), "client tick end");
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		world = null;
		StallWatch88.clearClient();
	}

	private StallClient88() {
	}
}
