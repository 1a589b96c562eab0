// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundInteractPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundInteractPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
