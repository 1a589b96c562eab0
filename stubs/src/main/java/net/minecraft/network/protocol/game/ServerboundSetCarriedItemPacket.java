// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket (the chosen hotbar slot).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundSetCarriedItemPacket implements Packet<ServerGamePacketListener> {
    private final int slot;
    public ServerboundSetCarriedItemPacket(int slot) { this.slot = slot; }
    public int m_134500_() { return slot; }
    public void m_5797_(ServerGamePacketListener l) { l.m_6536_(this); }
}
