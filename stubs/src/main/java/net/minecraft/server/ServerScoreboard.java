// Stand-in for Minecraft: net.minecraft.server.ServerScoreboard (the scoreboard of a server).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;
    public ServerScoreboard(MinecraftServer server) { this.server = server; }
}
