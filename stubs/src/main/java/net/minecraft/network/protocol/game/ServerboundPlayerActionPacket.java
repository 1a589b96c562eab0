// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerActionPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
