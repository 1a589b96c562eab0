/*
 * Measures the time between consecutive render-tick END events while recording is on, and reports
 * it through the client command /newerafps. start clears the samples and turns recording on;
 * report turns it off and prints; the bare command prints without stopping; logout resets
 * everything. The tick handler and the commands share the three static fields. Each of them resets
 * last, so a gap across a pause or restart is never recorded as a frame.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.performance.TimingSamples;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Records frame times while a world is loaded and no screen is open, and reports the average
 * and percentiles to chat and the log.
 */
@Mod.EventBusSubscriber(
    modid = "demoniclegends",
    value = Dist.CLIENT)
public final class PerformanceFrames {
  private static final TimingSamples FRAMES = new TimingSamples();
  /**
   * nanoTime of the previous counted frame; 0 means no baseline, so the next frame only sets it.
   */
  private static long last;
  private static boolean active;

  private PerformanceFrames() {}

  @SubscribeEvent
  public static void frame(TickEvent.RenderTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !active) return;
    Minecraft client = Minecraft.m_91087_();
    // When either field check fails, the baseline is dropped, so that time never becomes a sample.
    if (client.f_91073_ == null || client.f_91080_ != null) {
      last = 0;
      return;
    }
    long now = System.nanoTime();
    // Three frames 16 ms and then 17 ms apart add two samples, 16 and 17 ms; the first frame only
    // sets last.
    if (last != 0) FRAMES.add(now - last);
    last = now;
  }

  private static int report(CommandSourceStack source) {
    // At least two samples are needed. Average FPS is 1000 over the mean frame time, so 16.0 ms
    // gives 62.5, and Locale.ROOT keeps the decimal point fixed across user locales.
    String text = FRAMES.count() < 2
        ? "New Era FPS: no sample yet. Use /newerafps start, fight for 30 seconds, then "
            + "/newerafps report."
        : String.format(
            Locale.ROOT,
            "New Era FPS: %.1f average | %d frames | p95 %.2f ms | p99 %.2f ms. "
                + "Menu/paused samples excluded.",
            1000.0 / FRAMES.meanMs(),
            FRAMES.count(),
            FRAMES.percentileMs(0.95),
            FRAMES.percentileMs(0.99));
    source.m_288197_(() -> Component.m_237113_(text), false);
    LogUtils.getLogger().info(text);
    // Brigadier takes the returned int as the command result; 1 counts as one success.
    return 1;
  }

  @SubscribeEvent
  public static void commands(RegisterClientCommandsEvent event) {
    // The bare command reports without stopping recording, unlike the report subcommand.
    event.getDispatcher()
        .register(
            Commands.m_82127_("newerafps")
                .executes(c -> report(c.getSource()))
                .then(
                    Commands.m_82127_("start")
                        .executes(
                            c -> {
                              // Clearing before enabling makes each run start from an empty sample
                              // set.
                              FRAMES.clear();
                              last = 0;
                              active = true;
                              c.getSource()
                                  .m_288197_(
                                      () ->
                                          Component.m_237113_(
                                              "New Era FPS recording started. Fight for 30 "
                                                  + "seconds, then /newerafps report."),
                                      false);
                              return 1;
                            }))
                .then(
                    Commands.m_82127_("report")
                        .executes(
                            c -> {
                              // Recording stops before printing, and a later start begins fresh.
                              active = false;
                              last = 0;
                              return report(c.getSource());
                            })));
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Resets all shared state, so a new session needs start again.
    FRAMES.clear();
    last = 0;
    active = false;
  }
}
