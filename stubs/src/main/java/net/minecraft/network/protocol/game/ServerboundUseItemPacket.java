// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundUseItemPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundUseItemPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
