// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundMovePlayerPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
