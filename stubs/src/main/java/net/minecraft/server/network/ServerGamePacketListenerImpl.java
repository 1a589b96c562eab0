// Stand-in for Minecraft: net.minecraft.server.network.ServerGamePacketListenerImpl (a plain shell; members are added from the project's callers).
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerGamePacketListener;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
}
