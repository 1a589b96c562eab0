/*
 * Reports which build is running. It logs a change summary when the server starts, answers the
 * /newerabuild command with the same text, and tells each player once per BUILD value when they
 * log in. The login notice is tracked in the player's persistent data under NewEraVerifiedBuild,
 * so changing BUILD makes every player see it again.
 */
package com.obtevan.demoniclegends.release;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BuildInfo {
	public static final String VERSION = "1.98.86";
	public static final String BUILD = "NE-19886-WINGS-HEALTH-SOLID-IMU";

	private static boolean fruit(String id) {
		return ForgeRegistries.ITEMS.containsKey(new ResourceLocation("demoniclegends", id));
	}

	public static String installedVersion() {
		// Uses the jar manifest's implementation version and falls back to VERSION when that value
		// is absent or blank.
		String v = BuildInfo.class.getPackage().getImplementationVersion();
		return v == null || v.isBlank() ? VERSION : v;
	}
	public static String summary() { return "Filled player hybrid wing slits; suppressed hybrid infusion aura particles; preserved Nika health/form markers and accumulated damage in Nika and genie; final Imu uses the standard Minecraft solid entity renderer."; }

	private static int report(CommandSourceStack source) {
		source.m_288197_(() -> Component.m_237113_(summary()), false);
		// Returns 1 as the command's success count.
		return 1;
	}

	@SubscribeEvent public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("newerabuild").executes(c -> report(c.getSource())));
	}

	@SubscribeEvent public static void started(ServerStartedEvent event) { LogUtils.getLogger().info(summary()); }
	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// The player has already been told about this build. The tag is written before the message
		// is sent, so the notice fires only once.
		if (BUILD.equals(player.getPersistentData().m_128461_("NewEraVerifiedBuild"))) return;
		player.getPersistentData().m_128359_("NewEraVerifiedBuild", BUILD);
		FruitRuntime1952.notice(player, Component.m_237113_("Mine Piece: New Era " + installedVersion() + " loaded. Use /newerabuild to verify this update."), false);
	}

	private BuildInfo() { }
}
