// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientGamePacketListener (only named as a parameter type by the project).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener extends net.minecraft.network.PacketListener {
}
