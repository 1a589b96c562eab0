// Stand-in for Minecraft: net.minecraft.server.ServerScoreboard (a plain shell; members are added from the project's callers).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
