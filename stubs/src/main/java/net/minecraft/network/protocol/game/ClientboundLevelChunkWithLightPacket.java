// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket (resends a chunk; clients are not simulated).
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;
    /**
     * Only the chunk is kept here, and the light engine and both bitsets are ignored; Minecraft
     * builds the packet's light data from them.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyChanged, BitSet blockChanged) { this.chunk = chunk; }
    public int m_195717_() { return chunk.m_7697_().f_45578_; }
    public int m_195718_() { return chunk.m_7697_().f_45579_; }
}
