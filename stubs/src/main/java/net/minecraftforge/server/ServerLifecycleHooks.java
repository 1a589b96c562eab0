// Stand-in for Minecraft Forge: net.minecraftforge.server.ServerLifecycleHooks (a plain shell; members are added from the project's callers).
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
