// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerGamePacketListener (the server's handlers of player packets).
package net.minecraft.network.protocol.game;

/**
 * Only nine handlers are declared here, far fewer than Minecraft's listener, which has one for
 * each serverbound game packet.
 */
public interface ServerGamePacketListener extends net.minecraft.network.PacketListener {
    void m_6361_(ServerboundUseItemPacket packet);
    void m_6374_(ServerboundUseItemOnPacket packet);
    void m_7454_(ServerboundSwingPacket packet);
    void m_6536_(ServerboundSetCarriedItemPacket packet);
    void m_6371_(ServerboundInteractPacket packet);
    void m_7185_(ServerboundMovePlayerPacket packet);
    void m_7424_(ServerboundPlayerActionPacket packet);
    void m_6869_(ServerboundPlayerCommandPacket packet);
    void m_7438_(ServerboundPlayerAbilitiesPacket packet);
}
