// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerGamePacketListener (only named as a parameter type by the project).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener extends net.minecraft.network.PacketListener {
}
