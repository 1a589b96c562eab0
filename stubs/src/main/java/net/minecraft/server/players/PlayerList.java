// Stand-in for Minecraft: net.minecraft.server.players.PlayerList (a plain shell; members are added from the project's callers).
package net.minecraft.server.players;

public class PlayerList {
}
