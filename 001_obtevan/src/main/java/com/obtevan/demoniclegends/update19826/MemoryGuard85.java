/*
 * Hands every server tick on to AdaptiveLoad86 and maps a memory-use fraction and user count to a
 * requested value. Its counters and settings are reset to 0 and -1 when the server stops.
 */
package com.obtevan.demoniclegends.update19826;

import com.obtevan.demoniclegends.update19827.AdaptiveLoad86;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class MemoryGuard85 {
    private MemoryGuard85() {
    }

    private static int clock;
    private static int pressure;
    private static int originalView = -1;
    private static int originalSimulation = -1;
    private static int view = -1;
    private static int simulation = -1;
    private static int calm;

    /**
     * Thresholds are checked from the highest down: used 0.95 gives 8 for any number of users,
     * 0.85 with 2 users gives 12, and 0.85 with 1 user gives 0.
     */
    public static int requested(double used, int users) {
        if (used >= .92D) return 8;
        return used >= .82D && users >= 2 ? 12 : 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        AdaptiveLoad86.tick(event);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Puts the counters back to 0 and the four settings back to -1 so a later server start in
        // the same process begins from the initial state.
        calm = pressure = clock = 0;
        view = simulation = originalView = originalSimulation = -1;
    }
}
