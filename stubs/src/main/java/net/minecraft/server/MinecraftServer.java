// Stand-in for Minecraft: net.minecraft.server.MinecraftServer (a plain shell; members are added from the project's callers).
package net.minecraft.server;

public class MinecraftServer {
}
