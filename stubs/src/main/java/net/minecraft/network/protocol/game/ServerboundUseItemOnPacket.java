// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundUseItemOnPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundUseItemOnPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
