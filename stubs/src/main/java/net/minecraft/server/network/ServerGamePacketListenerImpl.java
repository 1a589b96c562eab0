// Stand-in for Minecraft: net.minecraft.server.network.ServerGamePacketListenerImpl (a player's connection; packets to the client go nowhere here).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer f_9743_; public final net.minecraft.network.Connection f_9742_; private final MinecraftServer server;
    public ServerGamePacketListenerImpl(MinecraftServer server, net.minecraft.network.Connection connection, ServerPlayer player) {
        this.server = server; f_9742_ = connection; f_9743_ = player; connection.m_129505_(this); player.f_8906_ = this;
    }
    public void m_9829_(Packet<?> packet) {}
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }
    public ServerPlayer m_142253_() { return f_9743_; }
}
