/*
 * Drives ShipSlicer from the Forge server bus: it ticks once per server tick in the END phase and
 * clears ShipSlicer when the server stops.
 */
package com.obtevan.demoniclegends.ships;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShipSlicerEvents {
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END)
            ShipSlicer.tick();
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        ShipSlicer.clear();
    }
}
