/*
 * Times each server tick between its start and end phases in tick, keeps a moving average and a
 * run of slow ticks, and with heap use asks requested for a cap. The first capped tick saves the
 * player list's m_11312_ and m_184213_ values as originals, and later caps only lower the working
 * values passed to m_11217_ and m_184211_. After 400 calm end ticks those values climb by one on
 * every 200th tick back to the originals. An empty player list restores the originals at once, and
 * stop clears all state.
 */
package com.obtevan.demoniclegends.update19827;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.LoggerFactory;

/**
 * Temporarily lowers the view and simulation distances while the server is
 * under tick or heap pressure, and steps them back to the original values
 * once the load has settled or no players are online.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class AdaptiveLoad86 {
    /**
     * Zero means no start phase has been seen since the last stop, which makes the end phase
     * return early.
     */
    private static long start;
    private static double average;
    private static int slow;
    private static int calm;
    private static int clock;
    /**
     * A value of -1 marks that no cap is active; otherwise these hold what restore and the
     * step-back return to.
     */
    private static int originalView = -1;
    private static int originalSimulation = -1;
    private static int view;
    private static int simulation;

    private AdaptiveLoad86() {
    }

    /** @return 0 to keep the demanded view/simulation, else a temporary safety cap. */
    public static int requested(double used, double average, int slow, double tick) {
        // Tiers run from harshest to mildest, so the first match wins: heap 0.85 with average 50
        // skips the first test and returns 6 through the heap test.
        if (used >= 0.92 || tick >= 1000.0) {
            return 5;
        }
        if (used >= 0.82 || (average > 80.0 && slow >= 10)) {
            return 6;
        }
        if (average > 65.0 && slow >= 40) {
            return 8;
        }
        return 0;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            start = System.nanoTime();
            return;
        }
        if (start == 0L) {
            return;
        }

        double tick = (System.nanoTime() - start) * 1.0e-6;
        // Weights the new sample by 0.1, so average 50 and a 150 ms tick give 60; the first sample
        // seeds the average directly.
        average = average == 0.0 ? tick : average * 0.9 + tick * 0.1;
        slow = average > 65.0 ? slow + 1 : 0;
        clock++;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        PlayerList players = server.m_6846_();
        if (players.m_11314_().isEmpty()) {
            restore(players);
            return;
        }

        Runtime runtime = Runtime.getRuntime();
        double used = (double) (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
        int cap = requested(used, average, slow, tick);
        if (cap > 0) {
            // Originals are captured only once per capped period, so a second cap never records
            // already lowered values.
            if (originalView < 0) {
                originalView = players.m_11312_();
                originalSimulation = players.m_184213_();
                view = originalView;
                simulation = originalSimulation;
            }
            int nextView = Math.min(view, cap);
            // Simulation is held to 3 for cap 5 and to 4 otherwise: originals 12 and 10 with cap 6
            // become 6 and 4.
            int nextSimulation = Math.min(simulation, cap <= 5 ? 3 : 4);
            // Calls and logging happen only when a value drops, so a steady cap does not repeat
            // them each tick.
            if (nextView < view || nextSimulation < simulation) {
                view = nextView;
                simulation = nextSimulation;
                players.m_11217_(view);
                players.m_184211_(simulation);
                LoggerFactory.getLogger("NewEraPerformance")
                        .warn("Temporary chunk protection: view={}, simulation={}, tick={}ms, average={}ms, heap={}%. Original runtime distances recover after load settles.",
                                view, simulation, Math.round(tick), Math.round(average), Math.round(used * 100.0));
            }
            calm = 0;
            return;
        }

        if (originalView >= 0) {
            calm = used < 0.70 && average < 55.0 ? calm + 1 : 0;
            // Step back one distance at a time once pressure has settled instead of snapping back.
            if (calm >= 400 && clock % 200 == 0) {
                view = Math.min(originalView, view + 1);
                simulation = Math.min(originalSimulation, simulation + 1);
                players.m_11217_(view);
                players.m_184211_(simulation);
                if (view == originalView && simulation == originalSimulation) {
                    originalView = originalSimulation = -1;
                }
            }
        }
    }

    private static void restore(PlayerList players) {
        if (originalView < 0) {
            return;
        }
        players.m_11217_(originalView);
        players.m_184211_(originalSimulation);
        originalView = originalSimulation = -1;
        slow = 0;
        calm = 0;
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        start = 0L;
        average = 0.0;
        slow = clock = calm = 0;
        originalView = originalSimulation = -1;
    }

}
