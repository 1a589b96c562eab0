/*
 * Sends a recall request when the client player right-clicks air. A ten-tick cooldown is tied to
 * the player's UUID and reset when the UUID changes or on logout, so a tick count from another
 * session cannot block the first request.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.RagnirRecallNetwork;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking air with an empty main hand requests a recall, at most once
 * every ten ticks.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class RagnirRecallClient {
	private static UUID player;
	private static int next;

	@SubscribeEvent
	public static void empty(PlayerInteractEvent.RightClickEmpty event) {
		Player local = event.getEntity();
		// Skips server-side events, the off hand, a non-empty main hand and players for whom
		// m_5833_ is true.
		if (!local.m_9236_().f_46443_ || event.getHand() != InteractionHand.MAIN_HAND
				|| !local.m_21205_().m_41619_() || local.m_5833_())
			return;
		if (!local.m_20148_().equals(player)) {
			player = local.m_20148_();
			next = 0;
		}
		// Example: a click at tick 100 sets next to 110, so clicks at ticks 101 to 109 are
		// ignored.
		if (local.f_19797_ < next)
			return;
		next = local.f_19797_ + 10;
		RagnirRecallNetwork.CHANNEL.sendToServer(new RagnirRecallNetwork.Recall());
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		player = null;
		next = 0;
	}

	private RagnirRecallClient() {
	}
}
