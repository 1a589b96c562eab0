// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerActionPacket (digging, dropping and swapping hands).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    /**
     * The sequence is stored but has no getter here, unlike Minecraft's packet, which exposes it
     * so block changes can be acknowledged.
     */
    private final BlockPos pos; private final Direction direction; private final Action action; private final int sequence;
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) { this.action = action; this.pos = pos; this.direction = direction; this.sequence = sequence; }
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) { this(action, pos, direction, 0); }
    public BlockPos m_134282_() { return pos; }
    public Direction m_134285_() { return direction; }
    public Action m_134283_() { return action; }
    public void m_5797_(ServerGamePacketListener l) { l.m_7424_(this); }
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND }
}
