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
    public void m_6361_(net.minecraft.network.protocol.game.ServerboundUseItemPacket p) {
        net.minecraft.world.InteractionHand hand = p.m_134709_();
        f_9743_.f_8941_.m_6261_(f_9743_, f_9743_.m_284548_(), f_9743_.m_21120_(hand), hand);
    }
    public void m_6374_(net.minecraft.network.protocol.game.ServerboundUseItemOnPacket p) {
        net.minecraft.world.InteractionHand hand = p.m_134703_();
        f_9743_.f_8941_.m_7179_(f_9743_, f_9743_.m_284548_(), f_9743_.m_21120_(hand), hand, p.m_134706_());
    }
    public void m_7454_(net.minecraft.network.protocol.game.ServerboundSwingPacket p) {}
    public void m_6536_(net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket p) {}
    public void m_6371_(net.minecraft.network.protocol.game.ServerboundInteractPacket p) {}
    public void m_7185_(net.minecraft.network.protocol.game.ServerboundMovePlayerPacket p) {}
    public void m_7424_(net.minecraft.network.protocol.game.ServerboundPlayerActionPacket p) {}
    public void m_6869_(net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket p) {}
    public void m_7438_(net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket p) {}
    public void m_6942_() {}
}
