// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSwingPacket (a plain shell; members are added from the project's callers).
package net.minecraft.network.protocol.game;

public class ServerboundSwingPacket {
}
