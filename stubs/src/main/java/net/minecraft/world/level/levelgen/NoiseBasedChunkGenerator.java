// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (known by its noise settings; terrain is not generated here).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    public NoiseBasedChunkGenerator(net.minecraft.world.level.biome.BiomeSource source, Holder<NoiseGeneratorSettings> settings) { super(source); this.settings = settings; }
    public void m_213679_(net.minecraft.server.level.WorldGenRegion region, long seed, RandomState random, net.minecraft.world.level.biome.BiomeManager biomes, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.chunk.ChunkAccess chunk, GenerationStep.Carving step) {}
    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }
}
