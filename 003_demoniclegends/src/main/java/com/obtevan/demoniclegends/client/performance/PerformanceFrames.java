/*
 * Measures client frame times on demand for the /newerafps command. Start clears the samples and
 * turns recording on; each END render tick then adds the time since the previous one. While no
 * level is loaded or a screen is open, the chain is broken so pauses are not counted. Report stops
 * recording and prints average FPS, the frame count and the 95th and 99th percentile times to chat
 * and the log; the bare command reports without stopping. Logging out clears everything.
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

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class PerformanceFrames {
    private static final TimingSamples FRAMES = new TimingSamples();
    /**
     * Zero means no previous frame, so the next frame only starts a new interval.
     */
    private static long last;
    private static boolean active;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91080_ != null) {
            last = 0; return;
        }
        long now = System.nanoTime();
        // Frames 16.7 ms apart add a sample of 16,700,000 ns.
        if (last != 0) FRAMES.add(now - last);
        last = now;
    }

    private static int report(CommandSourceStack source) {
        // With fewer than two samples a hint is shown instead; average FPS is 1000 over the mean
        // frame time in ms, so a 20 ms mean shows 50.0.
        String message = FRAMES.count() < 2
                ? "New Era FPS: no sample yet. Use /newerafps start, fight for 30 seconds, then /newerafps report."
                : String.format(Locale.ROOT,
                        "New Era FPS: %.1f average | %d frames | p95 %.2f ms | p99 %.2f ms. Menu/paused samples excluded.",
                        1000.0 / FRAMES.meanMs(), FRAMES.count(),
                        FRAMES.percentileMs(0.95), FRAMES.percentileMs(0.99));
        source.m_288197_(() -> Component.m_237113_(message), false);
        // Returning 1 tells the command dispatcher the command succeeded.
        LogUtils.getLogger().info(message); return 1;
    }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("newerafps")
                .executes(context -> report(context.getSource()))
                .then(Commands.m_82127_("start").executes(context -> {
                    // last is reset so the gap before start is not counted as a frame.
                    FRAMES.clear(); last = 0; active = true;
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "New Era FPS recording started. Fight for 30 seconds, then /newerafps report."), false);
                    return 1;
                }))
                .then(Commands.m_82127_("report").executes(context -> {
                    active = false; last = 0; return report(context.getSource());
                })));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FRAMES.clear(); last = 0; active = false;
    }

    private PerformanceFrames() {}
}
