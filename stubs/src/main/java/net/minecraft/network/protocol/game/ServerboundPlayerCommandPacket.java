// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundPlayerCommandPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
