// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (a chunk's biomes filled through its biome source,
// then its blocks: the default block where the settings' final density is positive, the default fluid below sea level elsewhere).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    public NoiseBasedChunkGenerator(net.minecraft.world.level.biome.BiomeSource source, Holder<NoiseGeneratorSettings> settings) { super(source); this.settings = settings; }
    /**
     * Carves nothing here; Minecraft runs the biome's carvers, such as caves.
     */
    public void m_213679_(net.minecraft.server.level.WorldGenRegion region, long seed, RandomState random, net.minecraft.world.level.biome.BiomeManager biomes, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.chunk.ChunkAccess chunk, GenerationStep.Carving step) {}
    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }
    public void generate(ChunkAccess chunk) {
        NoiseGeneratorSettings s = settings.m_203334_(); DensityFunction density = s.router("final_density");
        chunk.m_183442_(f_62137_, s.sampler());
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        BlockState[] states = new BlockState[4096];
        for (int section = 0; section < chunk.m_7103_().length; section++) {
            int y0 = chunk.m_141937_() + (section << 4);
            boolean same = true;
            for (int i = 0; i < 4096; i++) {
                int x = x0 + (i & 15), y = y0 + (i >> 8), z = z0 + (i >> 4 & 15);
                states[i] = density.m_207386_(new DensityFunction.SinglePointContext(x, y, z)) > 0 ? s.defaultBlock : y < s.seaLevel ? s.defaultFluid : Blocks.f_50016_.m_49966_();
                same &= states[i] == states[0];
            }
            if (same) { chunk.m_183278_(section).fill(states[0]); continue; }
            for (int i = 0; i < 4096; i++) chunk.m_6978_(new BlockPos(x0 + (i & 15), y0 + (i >> 8), z0 + (i >> 4 & 15)), states[i], false);
        }
        chunk.m_8092_(false);
    }
}
