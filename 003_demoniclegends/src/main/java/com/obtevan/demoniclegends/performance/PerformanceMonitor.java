/*
 * Times each server tick by pairing a highest-priority START handler with a lowest-priority END
 * handler. Each elapsed value feeds TimingSamples and CombatWork.observeTick. The stats are shown
 * through /neweraperf and /neweraperf reset, and server stop clears samples, the start mark and
 * CombatWork state.
 */
package com.obtevan.demoniclegends.performance;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PerformanceMonitor {
	private static final TimingSamples TICKS = new TimingSamples();
	/**
	 * Shared by both handlers; 0 means no START has been seen, so END records nothing.
	 */
	private static long start;

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void begin(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START)
			start = System.nanoTime();
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void end(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END && start != 0) {
			// Because of the priorities, the span covers the tick plus other handlers of both
			// phases.
			long elapsed = System.nanoTime() - start;
			TICKS.add(elapsed);
			// CombatWork treats anything above 40 ms as slow for the next budgets.
			CombatWork.observeTick(elapsed);
		}
	}

	private static int report(CommandSourceStack source) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		String message = String.format(Locale.ROOT,
				"New Era ticks: %d samples | mean %.2f ms | p95 %.2f ms | p99 %.2f ms | terrain jobs %d. Client FPS: /newerafps start, then /newerafps report.",
				TICKS.count(), TICKS.meanMs(), TICKS.percentileMs(0.95), TICKS.percentileMs(0.99),
				server == null ? 0 : TerrainQueue.pending(server));
		source.m_288197_(() -> Component.m_237113_(message), false);
		LogUtils.getLogger().info(message);
		return 1;
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("neweraperf")
				.executes(context -> report(context.getSource()))
				.then(Commands.m_82127_("reset").executes(context -> {
					TICKS.clear();
					return report(context.getSource());
				})));
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		TICKS.clear();
		// Resetting to 0 makes END skip until a fresh START arrives.
		start = 0;
		CombatWork.clear();
	}

	private PerformanceMonitor() {
	}
}
