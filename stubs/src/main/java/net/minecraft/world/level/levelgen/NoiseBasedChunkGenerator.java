// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
}
