// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkGenerator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;
    protected ChunkGenerator(BiomeSource source) { f_62137_ = source; }
    public BiomeSource m_62218_() { return f_62137_; }
    public void generate(ChunkAccess chunk) {}
    /**
     * Places nothing here; Minecraft decorates the chunk with features.
     */
    public void m_213609_(net.minecraft.world.level.WorldGenLevel level, ChunkAccess chunk, net.minecraft.world.level.StructureManager structures) {}
}
