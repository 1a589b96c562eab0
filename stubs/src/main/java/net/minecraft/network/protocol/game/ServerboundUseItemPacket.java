// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundUseItemPacket (a right click with an item in the air).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public class ServerboundUseItemPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand; private final int sequence;
    public ServerboundUseItemPacket(InteractionHand hand, int sequence) { this.hand = hand; this.sequence = sequence; }
    public InteractionHand m_134709_() { return hand; }
    public int m_237997_() { return sequence; }
    public void m_5797_(ServerGamePacketListener l) { l.m_6361_(this); }
}
