// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket (a plain shell; members are added from the project's callers).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
}
