// Stand-in for Minecraft Forge: net.minecraftforge.server.ServerLifecycleHooks (the running server; its start/stop events).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.*;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static boolean handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        return !MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }
    public static boolean handleServerStarting(MinecraftServer server) { return !MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server)); }
    public static void handleServerStarted(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
    public static void handleServerStopping(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }
    public static void handleServerStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        currentServer = null;
    }
}
