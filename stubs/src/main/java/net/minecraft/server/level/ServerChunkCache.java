// Stand-in for Minecraft: net.minecraft.server.level.ServerChunkCache (the chunks of a server level; made on demand).
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerChunkCache {
    private final ServerLevel level; private final LevelLightEngine light = new LevelLightEngine(); private final ChunkGenerator generator;
    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }
    public LevelChunk m_62227_(int x, int z, boolean load) { return load ? level.m_6325_(x, z) : level.getChunkIfPresent(x, z); }
    public LevelChunk m_7131_(int x, int z) { return level.getChunkIfPresent(x, z); }
    /**
     * The status is ignored, so a full chunk or null comes back; Minecraft can return a chunk
     * generated only up to that status.
     */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) { return m_62227_(x, z, load); }
    public CompletableFuture<Either<ChunkAccess, String>> m_8431_(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk c = m_62227_(x, z, load);
        return CompletableFuture.completedFuture(c != null ? Either.left(c) : Either.right("Unloaded chunk"));
    }
    public boolean m_5563_(int x, int z) { return true; }
    public LevelLightEngine m_7827_() { return light; }
    public void m_8450_(BlockPos pos) {}
    public ChunkGenerator m_8481_() { return generator; }
    public ServerLevel m_7653_() { return level; }
}
