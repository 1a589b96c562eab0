/*
 * At the start of each render tick while f_91073_ is set and f_91080_ is null, measures the gap
 * since the previous frame, tracking frame count, the longest gap and gaps over 150 ms as stalls.
 * Every 20 seconds it logs the window only if it had a stall, then opens a new window.
 */
package com.obtevan.demoniclegends.update19827.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/** Samples in-world frame times and logs each 20 second window that contained stalls. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FrameProbe86 {
    /**
     * Last f_91073_ seen, compared by identity to spot a change.
     */
    private static Object world;
    private static long last;
    private static long window;
    private static int frames;
    private static int stalls;
    private static double longest;

    private FrameProbe86() {
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        long now = System.nanoTime();
        // Outside counted frames, and on a change of f_91073_ below, the window restarts at now,
        // so time spent away never shows up as a stall.
        if (mc.f_91073_ == null || mc.f_91080_ != null) {
            world = mc.f_91073_;
            window = last = now;
            frames = stalls = 0;
            longest = 0;
            return;
        }
        if (world != mc.f_91073_) {
            world = mc.f_91073_;
            window = last = now;
            frames = stalls = 0;
            longest = 0;
            return;
        }
        if (last != 0) {
            double frame = (now - last) * 1.0e-6;
            longest = Math.max(longest, frame);
            if (frame > 150.0) {
                stalls++;
            }
        }
        last = now;
        frames++;
        if (now - window < 20_000_000_000L) {
            return;
        }
        // Average fps is frames over the window's length: 1000 frames in 20 s gives 50.
        if (stalls > 0) {
            Runtime runtime = Runtime.getRuntime();
            LoggerFactory.getLogger("NewEraPerformance").info(
                    "Client frame sample: average={}fps, longest={}ms, stalls={}, heap={}%, position={}",
                    Math.round(frames * 1.0e9 / (now - window)), Math.round(longest), stalls,
                    Math.round((runtime.totalMemory() - runtime.freeMemory()) * 100.0 / runtime.maxMemory()),
                    mc.f_91074_ == null ? "none" : mc.f_91074_.m_20183_());
        }
        window = now;
        frames = stalls = 0;
        longest = 0;
    }
}
