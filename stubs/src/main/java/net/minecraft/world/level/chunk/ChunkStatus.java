// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkStatus (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
