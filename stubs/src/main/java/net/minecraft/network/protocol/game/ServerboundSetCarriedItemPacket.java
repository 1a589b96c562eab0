// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket (the packet type only; clients are not simulated).
package net.minecraft.network.protocol.game;

public class ServerboundSetCarriedItemPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
