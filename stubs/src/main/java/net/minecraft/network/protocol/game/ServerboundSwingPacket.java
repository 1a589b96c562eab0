// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSwingPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundSwingPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
