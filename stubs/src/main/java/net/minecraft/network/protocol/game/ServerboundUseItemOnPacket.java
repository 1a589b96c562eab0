// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundUseItemOnPacket (a right click on a block face).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

public class ServerboundUseItemOnPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand; private final BlockHitResult blockHit; private final int sequence;
    public ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hit, int sequence) { this.hand = hand; blockHit = hit; this.sequence = sequence; }
    public InteractionHand m_134703_() { return hand; }
    public BlockHitResult m_134706_() { return blockHit; }
    public int m_237994_() { return sequence; }
    public void m_5797_(ServerGamePacketListener l) { l.m_6374_(this); }
}
