/*
 * Reports which mod build is installed. A summary of the version, the build tag and whether two
 * fruit items are registered is logged at server start and returned by the newerabuild command.
 * Each player gets a login notice once per build tag, tracked in their persistent data.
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
	public static final String VERSION = "1.95.5";
	public static final String BUILD = "NE-1955-COOLDOWN-HUD-STARTUP-FIX";

	/**
	 * Checks the item registry for the demoniclegends namespace with the given id.
	 */
	private static boolean fruit(String id) {
		return ForgeRegistries.ITEMS.containsKey(new ResourceLocation("demoniclegends", id));
	}

	/**
	 * Uses the jar manifest's implementation version when it is present and non-blank, and VERSION
	 * otherwise.
	 */
	public static String installedVersion() {
		String implementation = BuildInfo.class.getPackage().getImplementationVersion();
		return implementation == null || implementation.isBlank() ? VERSION : implementation;
	}

	/**
	 * A missing item shows as MISSING in the text rather than failing.
	 */
	public static String summary() {
		return "Mine Piece: New Era " + installedVersion() + " | " + BUILD + " | Fenrir fruit: "
				+ (fruit("fenrir_devil_fruit") ? "registered" : "MISSING") + " | Magnet fruit: "
				+ (fruit("jiki_jiki_no_mi") ? "registered" : "MISSING");
	}

	/**
	 * Returns 1 as the command's success count.
	 */
	private static int report(CommandSourceStack source) {
		source.m_288197_(() -> Component.m_237113_(summary()), false);
		return 1;
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("newerabuild")
				.executes(context -> report(context.getSource())));
	}

	@SubscribeEvent
	public static void started(ServerStartedEvent event) {
		LogUtils.getLogger().info(summary());
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// The stored tag is compared with BUILD, so a player sees the notice again only after
		// BUILD changes. Entities that are not server players are ignored.
		if (!(event.getEntity() instanceof ServerPlayer player) || BUILD.equals(player.getPersistentData()
				.m_128461_("NewEraVerifiedBuild"))) return;
		player.getPersistentData().m_128359_("NewEraVerifiedBuild", BUILD);
		FruitRuntime1952.notice(player, Component.m_237113_("Mine Piece: New Era " + installedVersion()
				+ " loaded. Use /newerabuild to verify this update."), false);
	}

	private BuildInfo() {}
}
