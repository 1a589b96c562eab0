// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
