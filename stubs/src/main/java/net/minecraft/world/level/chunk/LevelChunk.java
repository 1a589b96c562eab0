// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
