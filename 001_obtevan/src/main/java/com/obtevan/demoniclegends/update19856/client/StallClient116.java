/*
 * Brackets each client tick and each render tick with StallTrace116 calls under the fixed labels
 * "client tick" and "client render", and removes both labels on logout. begin runs only in the
 * START phase while world() finds both checked fields set. Every other event, including START
 * while world() is false, goes to end.
 */
package com.obtevan.demoniclegends.update19856.client;

import com.obtevan.demoniclegends.update19856.StallTrace116;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only handlers that trace client tick and render stalls. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class StallClient116 {
    /**
     * True only when both f_91073_ and f_91074_ on the client instance are non-null. This is the
     * sole gate for calling begin.
     */
    private static boolean world() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null && minecraft.f_91074_ != null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START && world()) {
            StallTrace116.begin("client tick");
        } else {
            StallTrace116.end("client tick");
        }
    }

    @SubscribeEvent
    public static void render(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.START && world()) {
            StallTrace116.begin("client render");
        } else {
            StallTrace116.end("client render");
        }
    }

    /**
     * Runs on every logout and removes both labels, whatever begin or end was last called for
     * them.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        StallTrace116.remove("client tick");
        StallTrace116.remove("client render");
    }

    private StallClient116() {}
}
