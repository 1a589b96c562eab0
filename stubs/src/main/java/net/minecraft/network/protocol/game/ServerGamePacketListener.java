// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerGamePacketListener (a plain shell; members are added from the project's callers).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
