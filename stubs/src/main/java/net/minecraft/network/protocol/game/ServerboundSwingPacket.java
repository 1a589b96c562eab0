// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSwingPacket (an arm swing).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public class ServerboundSwingPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand;
    public ServerboundSwingPacket(InteractionHand hand) { this.hand = hand; }
    public InteractionHand m_134671_() { return hand; }
    public void m_5797_(ServerGamePacketListener l) { l.m_7454_(this); }
}
