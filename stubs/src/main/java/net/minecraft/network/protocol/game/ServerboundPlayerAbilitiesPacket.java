// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundPlayerAbilitiesPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
